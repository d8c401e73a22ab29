/*
 * Base class for view-binding dialogs. onCreateView inflates the binding class named by the
 * subclass's type argument and keeps it until onDestroyView, and onActivityCreated then calls the
 * subclass's initData. onStart places and sizes the window from the overridable initGravity,
 * initWidth and initHeight hooks and clears the window background. show and dismiss wrap the
 * fragment transactions, so calls that are repeated or come too late are skipped or swallowed
 * instead of throwing.
 */
package com.xc.flutter.photo.flutter_photo_frame.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

import com.xc.flutter.photo.flutter_photo_frame.extension.dp

import java.lang.reflect.ParameterizedType

abstract class BaseDialog<VB : ViewBinding> : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; mBinding throws if it is read outside
     * that span.
     */
    var _binding: VB? = null

    override fun onStart() {
        super.onStart()
        // This runs in onStart because the window exists only after the dialog is created; with
        // the default 295.dp at density 2.0 the width is 590 px.
        dialog?.window?.apply {
            attributes.apply {
                gravity = initGravity()
                width = initWidth()
                height = initHeight()
                setAttributes(this)
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    //设置dialog的gravity属性
    protected open fun initGravity(): Int {
        return Gravity.CENTER
    }

    //设置dialog的width属性
    protected open fun initWidth(): Int {
        return 295.dp
    }

    //设置dialog的height属性 自适应布局
    protected open fun initHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    //获取binding，只有View展示出来才能调用
    val mBinding: VB get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // VB is read from the direct superclass, so a subclass must extend BaseDialog with a
        // concrete binding type. The binding's static inflate(LayoutInflater, ViewGroup, Boolean)
        // is called with attach set to false.
        val parameterizedType = javaClass.genericSuperclass as ParameterizedType
        @Suppress("UNCHECKED_CAST")
        val binding = (parameterizedType.actualTypeArguments[0] as Class<VB>)
            .getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            )
            .invoke(null, layoutInflater, container, false) as VB

        _binding = binding
        return mBinding.root
    }

    //dialog的显示处理逻辑等方法都放在这里
    abstract fun initData()


    override fun show(manager: FragmentManager, tag: String?) {
        // A destroyed manager cannot run transactions, so the call returns without showing the
        // dialog.
        if (manager.isDestroyed) return
        if (isAdded) {
            val ft = manager.beginTransaction()
            ft.remove(this)
            //commit不允许StateLoss会抛出异常，这里用commitAllowingStateLoss
            ft.commitAllowingStateLoss()
        }
        // Any exception from the commit or from super.show is swallowed, and the dialog is then
        // simply not shown.
        try {
            val ft = manager.beginTransaction()
            ft.remove(this)
            ft.commit()
            super.show(manager, tag)
        } catch (ignore: Exception) {
        }
    }

    override fun dismiss() {
        // If the fragment is not attached, nothing happens; the state-loss variant avoids throwing
        // after the state has been saved.
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }
}

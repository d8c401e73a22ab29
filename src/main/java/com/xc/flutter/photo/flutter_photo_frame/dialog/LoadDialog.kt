/*
 * A square, non-cancelable loading dialog with an indeterminate progress bar. It is 120.dp on each
 * side because initHeight reuses initWidth, and the screen behind it is not dimmed.
 */
package com.xc.flutter.photo.flutter_photo_frame.dialog

import androidx.fragment.app.FragmentManager

import com.xc.flutter.photo.flutter_photo_frame.R
import com.xc.flutter.photo.flutter_photo_frame.databinding.DialogLoadBinding
import com.xc.flutter.photo.flutter_photo_frame.extension.dp
import com.xc.flutter.photo.flutter_photo_frame.extension.drawable

class LoadDialog : BaseDialog<DialogLoadBinding>() {

    override fun onStart() {
        super.onStart()
        // This runs after BaseDialog.onStart, so the size and gravity set there stay in place and
        // only the dim amount changes.
        dialog?.window?.apply {
            this.attributes.apply {
                dimAmount = 0.0f //dialog背景不变暗
                setAttributes(this)
            }
        }
    }

    override fun initHeight(): Int {
        return initWidth()
    }

    override fun initWidth(): Int {
        return 120.dp
    }

    override fun initData() {
        //不让点击dialog外部弹窗消失 不可取消
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        // This is set in initData, once the binding exists; if activity is null, the drawable
        // assigned is null.
        mBinding.progressBar.indeterminateDrawable = activity?.drawable(R.drawable.loading_progress_rotate)

    }

    /**
     * Removes any existing attachment first, then goes through BaseDialog.show, which still
     * returns early for a destroyed manager.
     */
    fun showDialog(manager: FragmentManager, tag: String) {
        if (isAdded) {
            val ft = manager.beginTransaction()
            ft.remove(this)
            //commit不允许StateLoss会抛出异常，这里用commitAllowingStateLoss
            ft.commitAllowingStateLoss()
        }
        super.show(manager, tag)
    }

}

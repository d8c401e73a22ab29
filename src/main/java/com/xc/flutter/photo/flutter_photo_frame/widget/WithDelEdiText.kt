/*
 * An EditText that shows a clear icon on its right only while it is focused and holds text, and
 * empties the text when a touch is released on that icon. Focus and text changes both drive
 * setClearIconVisible.
 */
package com.xc.flutter.photo.flutter_photo_frame.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.xc.flutter.photo.flutter_photo_frame.R

/**
 * 带清除按钮的EditText
 */
class WithDelEdiText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyle),
    View.OnFocusChangeListener, TextWatcher {

    /**删除按钮的引用 */
    private var mClearDrawable: Drawable? = null

    /**控件是否有焦点 */
    private var hasFocus: Boolean = false

    init {
        init()
    }

    /**
     * Runs once from the initializer; assigning filters replaces any earlier ones, capping the
     * text at 64 characters.
     */
    private fun init() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = compoundDrawables[2]
        if (mClearDrawable == null) {
            mClearDrawable = resources
                .getDrawable(R.drawable.svg_delete)
        }
        mClearDrawable!!.setBounds(
            0, 0, mClearDrawable!!.intrinsicWidth,
            mClearDrawable!!.intrinsicHeight
        )
        // 默认设置隐藏图标
        setClearIconVisible(false)
        // 设置焦点改变的监听
        onFocusChangeListener = this
        //设置最大长度为64
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(64))
        //监听文本改变
        addTextChangedListener(this)
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置在 EditText的宽度 - 图标到控件右边的间距 和
     * EditText的宽度 - 控件右边的内边距 之间，且竖直方向在图标范围内，我们就算点击了图标
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> if (compoundDrawables[2] != null) {
                val eventX = event.x.toInt()
                val eventY = event.y.toInt()
                val rect = compoundDrawables[2].bounds
                val height = rect.height()
                val y = (this.height - height) / 2
                // The icon area lies between width - totalPaddingRight and width - paddingRight;
                // vertically the icon is assumed centered, e.g. height 120 and icon height 48 give
                // y=36, accepting 37 to 83. The check only runs while the icon is shown.
                val isPressDrawable = eventX > width - totalPaddingRight && eventX < width - paddingRight
                val isInnerYWidth = eventY > y && eventY < y + height

                if (isPressDrawable && isInnerYWidth) {
                    // Clearing fires onTextChanged, which hides the icon; the event still goes to
                    // super.
                    setText("")
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            setClearIconVisible(text.length > 0)
        } else {
            setClearIconVisible(false)
        }
    }

    /**
     * 设置删除图标是否显示
     */
    protected fun setClearIconVisible(visible: Boolean) {
        // The left, top and bottom drawables are passed back unchanged.
        val right = if (visible) mClearDrawable else null
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1], right, compoundDrawables[3]
        )
    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Without focus the icon stays hidden even when text is set programmatically.
        if (hasFocus) {
            setClearIconVisible(s.length > 0)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}


}

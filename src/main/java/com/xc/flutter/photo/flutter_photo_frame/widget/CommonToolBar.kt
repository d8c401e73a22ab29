/*
 * Builds a title bar from a bound layout: a back area on the left, a centred title, and right-side
 * text and icon areas, all styled from CommonToolBar XML attributes during construction. The init
 * block hands the AttributeSet to init(). That method inflates the binding into this
 * RelativeLayout, reads the attributes into fields, applies visibility, icons, colours and sizes,
 * and then recycles the typed array. Taps on the back area, the right text and the right icon area
 * all reach onClick, which forwards them to the replaceable clickAction. The public setters change
 * the already bound views, so they rely on init() having created mBinding.
 */
package com.xc.flutter.photo.flutter_photo_frame.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.xc.flutter.photo.flutter_photo_frame.R
import com.xc.flutter.photo.flutter_photo_frame.databinding.CommonToolbarBinding
import com.xc.flutter.photo.flutter_photo_frame.extension.color
import com.xc.flutter.photo.flutter_photo_frame.extension.getDp

class CommonToolBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private lateinit var mBinding: CommonToolbarBinding
    private var mBackgroundColor = 0
    private var mTitleColor = 0
    private var mTitleRightColor = 0
    private var mRightTvColor = 0
    /**
     * Picks the back icon in init(): 0 gives the launcher icon, 1 the white back icon, and 2 (the
     * attribute default) or any other value the black one.
     */
    private var mBackViewType = 0
    private var ivLeftSize = 0f
    private var ivRightSize = 0f
    private var tvRightSize = 0f
    private var pointView: View? = null
    private var mAttrs: AttributeSet? = null
    private var ivRightSrc = 0
    private var title: String? = ""
    private var tvRightTitle: String? = ""
    private var bgColorType = 0 // 0:自定义颜色 1:#f2f2f2 2:#ffffff

    private fun init(attrs: AttributeSet) {
        // Attaches the inflated layout to this RelativeLayout, and every other member reaches
        // those children through mBinding.
        mBinding = CommonToolbarBinding.inflate(LayoutInflater.from(context), this, true)
        mBinding.rlBack.setOnClickListener(this)
        mBinding.tvRight.setOnClickListener(this)
        mBinding.rlRight.setOnClickListener(this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonToolBar)
        mBackViewType = typedArray.getInt(R.styleable.CommonToolBar_backViewType, 2)
        mBackgroundColor = typedArray.getColor(R.styleable.CommonToolBar_bgColor, Color.parseColor("#ffffff"))
        bgColorType = typedArray.getInt(R.styleable.CommonToolBar_bgColorType, 0)
        mTitleColor = typedArray.getColor(R.styleable.CommonToolBar_centerTitleColor, color(context, R.color.custom_title_color))
        mRightTvColor = typedArray.getColor(R.styleable.CommonToolBar_rightTextColor, color(context, R.color.custom_right_text_color))
        // Icon sizes are kept in dp, as getDp takes them; the text size stays in pixels.
        val density = resources.displayMetrics.density
        // getDimension returns pixels, so dividing by density gives dp: the 25dp default on
        // density 3 is 75px / 3 = 25, which toInt truncates before getDp.
        ivLeftSize = typedArray.getDimension(R.styleable.CommonToolBar_leftIconSize, 25f * density) / density
        ivRightSize = typedArray.getDimension(R.styleable.CommonToolBar_rightIconSize, 18f * density) / density
        // The 14sp default is converted to pixels here, which matches the COMPLEX_UNIT_PX used
        // when the size is applied.
        tvRightSize = typedArray.getDimension(R.styleable.CommonToolBar_rightTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))
        val back = typedArray.getBoolean(R.styleable.CommonToolBar_showBack, true)
        val rightTv = typedArray.getBoolean(R.styleable.CommonToolBar_showRightText, false)
        val rightIv = typedArray.getBoolean(R.styleable.CommonToolBar_showRightIcon, false)
        val bottomLine = typedArray.getBoolean(R.styleable.CommonToolBar_showBottomLine, true)
        // INVISIBLE keeps the line's space in the layout, unlike the GONE used for the side views.
        if (bottomLine) {
            mBinding.bottomLine.visibility = View.VISIBLE
        } else {
            mBinding.bottomLine.visibility = View.INVISIBLE
        }
        mBinding.rlBack.visibility = if (back) View.VISIBLE else View.GONE
        mBinding.tvRight.visibility = if (rightTv) View.VISIBLE else View.GONE
        mBinding.rlRight.visibility = if (rightIv) View.VISIBLE else View.GONE
        ivRightSrc = typedArray.getResourceId(R.styleable.CommonToolBar_rightIconSrc, 0)
        title = typedArray.getString(R.styleable.CommonToolBar_centerTitle)
        tvRightTitle = typedArray.getString(R.styleable.CommonToolBar_rightText)
        //初始化左边图片样式
        mBinding.ivBack.setImageResource(
            if (mBackViewType == 0) R.mipmap.ic_launcher else if (mBackViewType == 1) R.drawable.white_back_icon else R.drawable.black_back_icon
        )
        // Type 0 paints the custom colour on the background and all three clickable areas. Types 1
        // and 2 use a fixed background and give only the back area a press drawable. Other values
        // keep the layout's own backgrounds.
        when (bgColorType) {
            0 -> {
                mBinding.bg.setBackgroundColor(mBackgroundColor)
                mBinding.rlBack.setBackgroundColor(mBackgroundColor)
                mBinding.rlRight.setBackgroundColor(mBackgroundColor)
                mBinding.tvRight.setBackgroundColor(mBackgroundColor)
            }

            1 -> {
                mBinding.bg.setBackgroundColor(Color.parseColor("#f2f2f2"))
                mBinding.rlBack.setBackgroundResource(R.drawable.common_press)
            }

            2 -> {
                mBinding.bg.setBackgroundColor(Color.parseColor("#ffffff"))
                mBinding.rlBack.setBackgroundResource(R.drawable.selector_custom_press)
            }

            else -> {}
        }
        mBinding.tvRight.setTextColor(mRightTvColor)
        mBinding.tvRight.text = tvRightTitle
        mBinding.tvTitle.text = title
        mBinding.tvTitle.setTextColor(mTitleColor)
        // Only a value of exactly 18 dp leaves the layout's size untouched; with the 25 dp
        // default, the back icon becomes getDp(25) square.
        if (ivLeftSize != 18f) {
            val params = mBinding.ivBack.layoutParams
            params.height = getDp(ivLeftSize.toInt())
            params.width = getDp(ivLeftSize.toInt())
            mBinding.ivBack.layoutParams = params
        }
        // The right icon defaults to 18 dp, so it is resized only when rightIconSize gives another
        // value, e.g. 24 dp becomes getDp(24).
        if (ivRightSize != 18f) {
            val params = mBinding.ivRight.layoutParams
            params.height = getDp(ivRightSize.toInt())
            params.width = getDp(ivRightSize.toInt())
            mBinding.ivRight.layoutParams = params
        }
        // With the default of 14sp, the text size is always set unless -1 is passed.
        if (tvRightSize != -1f) {
            Log.e("msg", tvRightSize.toString())
            mBinding.tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvRightSize)
        }
        // This runs after the showRightIcon visibility is applied, so setting rightIconSrc shows
        // the right area even when showRightIcon is false.
        if (0 != ivRightSrc) {
            mBinding.rlRight.visibility = View.VISIBLE
            mBinding.ivRight.setImageResource(ivRightSrc)
        }
        // Must stay after the last attribute read.
        typedArray.recycle()
    }

    override fun onClick(v: View?) {
        // Clicks on all three views go to the same callback clickAction, which does nothing by
        // default.
        clickAction(v!!)
    }

    /**
     * An empty title hides the right text and any other shows it, whatever showRightText said.
     */
    fun setRightTvTitle(title: String) {
        mBinding.tvRight.text = title
        if (title.length == 0) {
            mBinding.tvRight.visibility = View.GONE
        } else mBinding.tvRight.visibility = View.VISIBLE
    }

    fun setCenterTitle(title: String?) {
        mBinding.tvTitle.text = title
    }

    /**
     * Takes a colour value, not a resource id, since it goes straight to setTextColor.
     */
    fun setCenterTitleColor(res: Int) {
        mBinding.tvTitle.setTextColor(res)
    }

    fun setLeftImageView(res: Int) {
        mBinding.ivBack.setImageResource(res)
    }

    /**
     * Called with no arguments, it shows all three views.
     */
    fun setViewVisibility(left: Boolean = true, text: Boolean = true, right: Boolean = true) {
        mBinding.rlBack.visibility = if (left) View.VISIBLE else View.GONE
        mBinding.tvRight.visibility = if (text) View.VISIBLE else View.GONE
        mBinding.rlRight.visibility = if (right) View.VISIBLE else View.GONE
    }

    /**
     * Also makes the right area visible.
     */
    fun setRightImageView(res: Int) {
        mBinding.rlRight.visibility = View.VISIBLE
        mBinding.ivRight.setImageResource(res)
    }

    /**
     * The cast to RelativeLayout.LayoutParams throws unless ivBack's params are of that type.
     */
    fun setLeftImageViewSize(px: Int) {
        val params = mBinding.ivBack.layoutParams as LayoutParams
        params.width = getDp(px)
        params.height = getDp(px)
        mBinding.ivBack.layoutParams = params
    }

    fun removeRightPoint() {
        if (pointView != null) mBinding.rlRight.removeView(pointView)
    }

    /**
     * Replace this to handle taps, and use the passed view to tell the three areas apart.
     */
    var clickAction: (View) -> Unit = {}

    val rightView: View
        get() = mBinding.rlRight

    /**
     * Kept below every property initializer: Kotlin runs initializers and init blocks in
     * declaration order, so moving this up would let the defaults (title, clickAction, sizes)
     * overwrite what init() sets. attrs must be non-null, so construction without an AttributeSet
     * throws.
     */
    init {
        mAttrs = attrs
        init(mAttrs!!)
    }
}

/*
 * Draws a dimmed mask over the whole view with a transparent square window, a white outline with
 * blue corner marks, and an image that an animation slides down through the window. onSizeChanged
 * sets the window from the view size and must run before onDraw, which dereferences it. onStart
 * creates the animator once; each frame recomputes the image rectangle and invalidates, and
 * onPause cancels it.
 */
package com.xc.flutter.photo.flutter_photo_frame.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.xc.flutter.photo.flutter_photo_frame.R
import com.xc.flutter.photo.flutter_photo_frame.extension.color
import com.xc.flutter.photo.flutter_photo_frame.extension.getDp

/**
 * 扫描遮罩层view，中间为镂空的扫描框
 */
class ScanMask @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle) {
    val side = getDp(112)
    val paint: Paint
    val pathPaint: Paint
    var rectF: RectF? = null
    var bitmapRectF: RectF? = null
    private var animator: ValueAnimator? = null
    val path: Path = Path()
    private val bitmap: Bitmap
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    var rect: Rect? = null

    init {
        // A software layer gives this view its own bitmap, so the CLEAR erase in onDraw punches
        // the window out of the mask drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint = Paint()
        pathPaint = Paint()
        paint.isAntiAlias = true
        pathPaint.isAntiAlias = true
        //开启抗锯齿
        paint.flags = Paint.ANTI_ALIAS_FLAG
        pathPaint.flags = Paint.ANTI_ALIAS_FLAG
        //使用CLEAR模式清除镂空区域
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.scan_image)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        super.onSizeChanged(w, h, oldw, oldh)
        // The window is 2*side square, centered horizontally, with its bottom side/4 below the
        // vertical center; e.g. w=1080, h=1920, side=300 gives left 240, top 960-525=435, right
        // 840, bottom 1035.
        mWidth = w
        mHeight = h
        //初始化镂空扫码框大小
        rectF = RectF(
            (w / 2 - side).toFloat(),
            (h / 2 - side * 7 / 4).toFloat(),
            (w / 2 + side).toFloat(),
            (h / 2 + side / 4).toFloat()
        )
        // Covers the whole bitmap, so drawBitmap scales all of it into bitmapRectF.
        rect = Rect(0, 0, bitmap.width, bitmap.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制一层暗色的遮罩
        canvas.drawColor(Color.parseColor("#66000000"))
        path.reset()
        path.addRect(rectF!!, Path.Direction.CW)
        //绘制镂空的扫描区域
        canvas.drawPath(path, paint)
        //在镂空区域绘制扫描动画的图片
        bitmapRectF?.let {
            canvas.drawBitmap(
                bitmap,
                rect,
                it,
                pathPaint
            )
        }
        drawRect(canvas)
    }

    /**
     * 绘制扫描框的边框及四角
     */
    private fun drawRect(canvas: Canvas) {
        //绘制白色的矩形边框
        pathPaint.style = Paint.Style.STROKE
        pathPaint.color = context.color(R.color.background_white)
        pathPaint.strokeWidth = getDp(2).toFloat()
        canvas.drawRect(rectF!!, pathPaint)
        //绘制四个角的标识
        pathPaint.color = context.color(R.color.uniform_bg_blue_color)
        pathPaint.strokeWidth = getDp(4).toFloat()
        val path = Path().apply {
            // Each corner is an L of two 16dp arms, and each moveTo starts a separate subpath so
            // the corners are not joined.
            moveTo(rectF!!.left, rectF!!.top + getDp(16))
            lineTo(rectF!!.left, rectF!!.top)
            lineTo(rectF!!.left + getDp(16), rectF!!.top)

            moveTo(rectF!!.right - getDp(16), rectF!!.top)
            lineTo(rectF!!.right, rectF!!.top)
            lineTo(rectF!!.right, rectF!!.top + getDp(16))

            moveTo(rectF!!.left + getDp(16), rectF!!.bottom)
            lineTo(rectF!!.left, rectF!!.bottom)
            lineTo(rectF!!.left, rectF!!.bottom - getDp(16))

            moveTo(rectF!!.right - getDp(16), rectF!!.bottom)
            lineTo(rectF!!.right, rectF!!.bottom)
            lineTo(rectF!!.right, rectF!!.bottom - getDp(16))

        }
        canvas.drawPath(path, pathPaint)
    }

    /**
     * 开始绘制图片的动画
     */
    fun onStart() {
        if (animator == null) {
            // Values run from 0 to 2 over 5 seconds and repeat forever; later calls restart this
            // same animator.
            animator = ValueAnimator.ofFloat(0f, 2f)
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.duration = 5000
            animator?.addUpdateListener {
                val top = mHeight / 2 - side * 7 / 4
                // The window is 2*side tall, so the image top sweeps from the window top (value 0)
                // to its bottom (value 2); e.g. side=300 and value 0.5 give f = top + 150.
                val f = top + (it.animatedValue as Float) * side
                bitmapRectF = RectF(
                    (mWidth / 2f - side + getDp(8)),
                    f,
                    (mWidth / 2f + side - getDp(8)),
                    f + bitmap.height
                )
                invalidate()
            }
        }
        animator?.start()
    }

    /**
     * 取消绘制图片的动画
     */
    fun onPause() {
        // Updates stop, but bitmapRectF keeps its last position, so the image stays drawn there.
        animator?.cancel()
    }
}

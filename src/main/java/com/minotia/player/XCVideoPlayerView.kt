/*
 * Shows decoded video on an OpenGL ES 2.0 surface and lets the user pan and pinch-zoom it.
 * Compressed frames go to videoDecode, whose YUV callback stores the planes, passes them to the
 * GlRender and asks for a redraw. outImage_flag ties audio to video: audio frames are dropped
 * until the first video frame after construction or onResume has arrived. Decoders must be set up
 * through initDecode and startAudioPlayer before frames are fed in. getImage rebuilds a still
 * image from the last planes received.
 */
package com.minotia.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.PointF
import android.graphics.YuvImage
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

/**
 *视频播放视图
 */
class XCVideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GLSurfaceView(context, attrs) {
    private val mPlayer: XCPlayer = XCPlayer()//音频播放
    /**
     * Cleared by the first decoded frame and set again by onResume; setOutImage also changes it,
     * after a delay.
     */
    private var outImage_flag: Boolean = true//是否在等待视频的首帧
    /**
     * Cancelled in onDetachedFromWindow, which also drops any pending setOutImage update.
     */
    val mScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The y, u and v planes are replaced by every decoder callback, and getImage reads them.
     */
    var y: ByteArray? = null
    var u: ByteArray? = null
    var v: ByteArray? = null
    var yuv420: ByteArray? = null
    var yuvWidth = 0
    var yuvHeight = 0
    var gesturesState: Gestures = Gestures.MOVE //手势

    enum class Gestures {
        MOVE, SCALE,MOVE_TOP,MOVE_LEFT,MOVE_RIGHT,MOVE_BOTTOM
    }

    private var time: Long = 0
    var outImage: OutImageInterface? = null
    val videoDecode = VideoDecode()
    val render: GlRender

    init {
        // GLSurfaceView needs the client version set before setRenderer is called.
        setEGLContextClientVersion(2)//设置OpenGL ES的版本为2.0
        //设置Renderer到GLSurfaceView
        render = GlRender()
        this.setRenderer(render)
        //只有在绘制数据改变时才绘制view
        this.renderMode = RENDERMODE_WHEN_DIRTY
        // Keeps the GL context, and so the renderer's textures, across onPause.
        preserveEGLContextOnPause = true
        videoDecode.setYuvCallback(object : FFYuv {
            override fun callback(y: ByteArray, u: ByteArray, v: ByteArray, width: Int, height: Int) {
                // The listener is called once per arming of the flag, on the first frame only.
                if (outImage_flag) {
                    outImage_flag = false
                    outImage?.outImage()
                }
                yuvHeight = height
                yuvWidth = width
                this@XCVideoPlayerView.y = y
                this@XCVideoPlayerView.u = u
                this@XCVideoPlayerView.v = v
                render.setYUVData(width, height, y, u, v)
                requestRender()
            }
        })

    }

    //将Y、U、V平面拼接为NV21格式的YuvImage
    fun getImage(): YuvImage? {
        if (y == null || v == null || u == null) return null
        // The interleaved chroma is half the luma size. At 640x480, Y is 307200 bytes, U and V are
        // 76800 each, and the interleaved buffer is 153600.
        val newByte = ByteArray(yuvWidth * yuvHeight / 2)
        // Each index writes V then U, the VU order that NV21 expects.
        u!!.indices.forEach { index ->
            newByte[index * 2] = v!![index]
            newByte[index * 2 + 1] = u!![index]
        }
        // The 640x480 example gives 460800 bytes: Y followed by the interleaved chroma.
        yuv420 = ByteArray(yuvWidth * yuvHeight * 3 / 2)
        System.arraycopy(y, 0, yuv420, 0, y!!.size)
        System.arraycopy(newByte, 0, yuv420, y!!.size, newByte.size)
        return YuvImage(yuv420, ImageFormat.NV21, yuvWidth, yuvHeight, null)
    }

    /**
     *方法说明：释放音频播放器相关资源
     */

    fun releaseAudioPlayer() {
        mPlayer.stopAudio()
    }

    /**
     *方法说明：释放视频解码器
     */
    fun releaseVideoCodec() {
        videoDecode.free()
    }

    /**
     * Stops audio and frees the decoder, the same as calling the two release methods in turn.
     */
    fun release() {
        mPlayer.stopAudio()
        videoDecode.free()
    }

    /**
     *方法说明：暂停渲染
     */
    override fun onPause() {
        super.onPause()
    }


    private var startPos: PointF = PointF(0f, 0f)
    private var move = false
    private var lastScaleWidth: Int = 0
    public var support = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                move = true
                touchListener?.down()
                startPos = PointF(event.x, event.y)
                time = System.currentTimeMillis()
                performClick()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.pointerCount == 2) {
                    gesturesState = Gestures.SCALE
                    val x1 = event.getX(0).toInt()
                    val y1 = event.getY(0).toInt()
                    val x2 = event.getX(1).toInt()
                    val y2 = event.getY(1).toInt()
                    // The span is the larger of the two axis distances. Fingers at (100,200) and
                    // (300,260) give max(200,60) = 200.
                    lastScaleWidth = max(abs(x1 - x2), abs(y1 - y2))
                    // The midpoint, (200,230) in that example, is passed to calMargin as the zoom
                    // centre.
                    render.calMargin(Point((x1 + x2) / 2, (y1 + y2) / 2))
                    move = true
                } else {
                    // A third or later finger stops all movement handling.
                    move = false
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // pointerCount still counts the finger being lifted. A count of 3 leaves two
                // fingers, so scaling goes on. A count of 2 leaves one finger, which does not pan
                // until the next ACTION_DOWN.
                move = event.pointerCount == 3
                // The two fingers left measure their span afresh on the next move.
                lastScaleWidth = 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (move && support) {
                    gesturesState = Gestures.SCALE
                    if (event.pointerCount == 2) {
                        val x1 = event.getX(0).toInt()
                        val y1 = event.getY(0).toInt()
                        val x2 = event.getX(1).toInt()
                        val y2 = event.getY(1).toInt()
                        val span = max(abs(x1 - x2), abs(y1 - y2))
                        // A span of 0 (fingers together, or just reset) is a new start, not a step.
                        if (lastScaleWidth == 0) lastScaleWidth = span
                        // The change is relative to the last span: going from 200 to 250 gives
                        // 0.25. It is zero only when both spans are zero.
                        val spanChange = if (lastScaleWidth == 0) 0f else (span - lastScaleWidth) * 1.0f / lastScaleWidth
                        if (spanChange != 0f) {
                            render.scaleAndTranslate(spanChange)
                            // Storing the span makes each step relative to the previous event, not
                            // to where the gesture began.
                            lastScaleWidth = span
                            requestRender()
                        }
                    } else if (event.pointerCount == 1) {
                        // startPos is updated after each step, so the deltas are incremental. Only
                        // the larger axis is applied.
                        val moveX = event.x - startPos.x
                        val moveY = event.y - startPos.y
                        if (abs(moveX) > abs(moveY)) {//横向滑动
                            if (moveX > 0) {
                                render.moveX(moveX)
                            } else {
                                render.moveX(moveX)
                            }
                        } else {//纵向滑动
                            if (moveY > 0) {
                                render.moveY(moveY)
                            } else {
                                render.moveY(moveY)
                            }

                        }
                        requestRender()
                        startPos = PointF(event.x, event.y)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                move = false
                touchListener?.up()
                // Any gesture shorter than 250 ms counts as a tap, however far the finger moved.
                if (System.currentTimeMillis() - time < 250) {
                    //点击
                    touchListener?.click()
                }
            }

        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true
    }

    interface TouchListener {
        fun down()
        fun up()
        fun click()
    }

    public var touchListener: TouchListener? = null


    /**
     *方法说明：恢复播放
     */
    override fun onResume() {
        // Re-arms the first-frame notice, which also holds back audio until video comes again.
        outImage_flag = true
        super.onResume()
    }

    fun pauseAudioPlayer() {
        mPlayer.stopAudio()
    }

    /**
     *方法说明：初始化音频解码以播放音频
     */
    fun startAudioPlayer(audioSessionId: Int, sampleRate: Int, channelCount: Int, deep: Int) {
        videoDecode.initAudioDecode(audioSessionId, sampleRate, deep, channelCount)
    }

    /**
     *方法说明：播放音频帧
     */
    fun playAudioFrame(frame: ByteArray) {
        // Audio frames that arrive before the first video frame is shown are discarded, not
        // queued.
        if (!outImage_flag) {
            videoDecode.audioDecode(frame)
        }
    }

    /**
     *方法说明：初始化视频解码
     */
    fun initDecode(type: Int) {
        videoDecode.initDecode(type)
    }

    /**
     *方法说明：播放帧
     */
    fun playVideoFrameCodec(frame: ByteArray) {
        videoDecode.decode(frame)
    }

    /**
     * Returns the same result as getImage.
     */
    fun saveImage(): YuvImage? {
        return this.getImage()
    }

    override fun onDetachedFromWindow() {
        mScope.cancel()
        super.onDetachedFromWindow()
    }

    fun setOutImageListener(listener: OutImageInterface) {
        this.outImage = listener
    }

    interface OutImageInterface {
        fun outImage()
    }

    public fun setOutImage(flag: Boolean) {
        // Each call starts its own coroutine, and each writes its value after 1000 ms, so calls
        // made close together apply in the order they were made.
        mScope.launch {
            delay(1000)
            outImage_flag = flag
        }

    }

}

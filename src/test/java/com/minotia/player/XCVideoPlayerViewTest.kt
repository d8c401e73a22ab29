/*
 * Robolectric tests of the video side. XCVideoPlayerView decodes the test H.264 stream to YUV and
 * snapshots it, and its touch handling zooms and pans GlRender. GlRender clamps panning and resets
 * when shrunk too far, and a fresh VideoDecode ignores input before setup.
 */
package com.minotia.player

import android.app.Activity
import android.graphics.ImageFormat
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class XCVideoPlayerViewTest {
    /**
     * xy holds one x,y pair per pointer, and pointer ids run from 0 to n-1; e.g. four floats make
     * a two-pointer event.
     */
    private fun touch(view: XCVideoPlayerView, action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val properties = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun decodesTheClipToYuvSnapshotsItAndZoomsAndPans() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = XCVideoPlayerView(activity)
        activity.setContentView(view)
        var shown = 0
        view.setOutImageListener(object : XCVideoPlayerView.OutImageInterface {
            override fun outImage() { shown++ }
        })
        view.initDecode(1)
        // The whole Annex-B stream goes in one call, and the listener is expected to fire once.
        view.playVideoFrameCodec(Media.h264.readBytes())
        assertEquals(1, shown)
        assertEquals(listOf(160, 120), listOf(view.yuvWidth, view.yuvHeight))
        val image = view.getImage()!!
        // NV21 holds a full Y plane plus interleaved V/U at a quarter size each: 19200 + 9600 =
        // 28800 bytes.
        assertEquals(listOf(ImageFormat.NV21, 160, 120, 160 * 120 * 3 / 2), listOf(image.yuvFormat, image.width, image.height, image.yuvData.size))

        val render = view.render
        render.onSurfaceChanged(null, 1000, 800)
        touch(view, MotionEvent.ACTION_DOWN, 400f, 400f)
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f, 400f, 600f, 400f)
        // The span grows from 200 to 300: 1.5 times the surface, the pivot (500, 400) kept in place.
        touch(view, MotionEvent.ACTION_MOVE, 350f, 400f, 650f, 400f)
        assertEquals(listOf(-250, -200, 1500, 1200), listOf(render.bottomX, render.bottomY, render.topX, render.topY))
        touch(view, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 350f, 400f, 650f, 400f)
        touch(view, MotionEvent.ACTION_UP, 350f, 400f)
        // A new one-finger drag of 30 px right and 5 px down is expected to move bottomX from -250
        // to -160.
        touch(view, MotionEvent.ACTION_DOWN, 500f, 400f)
        touch(view, MotionEvent.ACTION_MOVE, 530f, 405f)
        assertEquals(-160, render.bottomX)
        view.release()
    }

    @Test
    fun glRenderClampsPanningAndResetsWhenShrunkPastTheSurface() {
        // A 1500 by 1200 picture on a 1000 by 800 surface, so bottomX stays within -500 to 0 and
        // bottomY within -400 to 0.
        val render = GlRender().apply { mWidth = 1000; mHeight = 800; topX = 1500; topY = 1200; bottomX = -400; bottomY = -300 }
        // A pull left past the edge stops at -500, and the following pull right stops at 0.
        render.moveX(-200f)
        assertEquals(-500, render.bottomX)
        render.moveX(300f)
        assertEquals(0, render.bottomX)
        // A positive moveY lowers bottomY, stopping at -400; a negative one stops at 0.
        render.moveY(200f)
        assertEquals(-400, render.bottomY)
        render.moveY(-300f)
        assertEquals(0, render.bottomY)
        render.topX = 1600
        render.bottomX = -400
        // Shrinking by 0.1875 turns width 1600 into 1300 and bottomX -400 into -200.
        render.scaleAndTranslate(-0.1875f)
        assertEquals(listOf(-200, 1300), listOf(render.bottomX, render.topX))
        // Halving 1300 to 650 falls below the surface width of 1000, so the picture resets to the
        // whole surface and initial turns true.
        render.scaleAndTranslate(-0.5f)
        assertEquals(listOf(0, 0, 1000, 800), listOf(render.bottomX, render.bottomY, render.topX, render.topY))
        assertTrue(render.initial)
    }

    @Test
    fun videoDecodeIgnoresFramesAndAudioBeforeInit() {
        val decode = VideoDecode()
        var frames = 0
        decode.setYuvCallback(object : FFYuv {
            override fun callback(y: ByteArray, u: ByteArray, v: ByteArray, width: Int, height: Int) { frames++ }
        })
        var written = 0
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> written += bytes.size }
        decode.decode(Media.h264.readBytes())
        decode.initAudioDecode(-1, 8000, 16, 1)
        decode.callAudioBack(ByteArray(320))
        // initDecode(7) is expected to leave aVCodecContext at 0 as well.
        decode.initDecode(7)
        assertEquals(listOf(0L, 0L, 0L), listOf(frames.toLong(), written.toLong(), decode.aVCodecContext))
        decode.free()
    }
}

/*
 * Gives Kotlin access to a native decoder: initVideoDecode returns a context handle that decode,
 * audioDecode and initAudioDecode pass back to native code. Each of them does nothing while the
 * handle is 0, so initDecode must come first and free resets the handle. callback passes YUV
 * planes to the registered FFYuv, and callAudioBack writes PCM into an AudioTrack that
 * initAudioDecode creates and starts.
 */
package com.minotia.player

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log

class VideoDecode {
    var yuv: FFYuv? = null

    private var mAudioTrack: AudioTrack? = null

    var aVCodecContext: Long = 0

    init {
        System.loadLibrary("opengl-lib")
    }

    private external fun initVideoDecode(format: Int, cpuNum: Int): Long

    private external fun videoDecode(bytes: ByteArray, avContext: Long): Int

    @Synchronized
    private external fun audioDecode(bytes: ByteArray, avContext: Long): Int

    private external fun initAudioDecode(
        avContext: Long,
        sampleRate: Int,
        bit: Int,
        channel: Int
    )


    @Synchronized
    private external fun releaseVideoDecode(avContext: Long)

    external fun test(
        inputFileV: String,
        inputFileA: String,
        outFilePath: String
    )

    external fun ffmpegCmd(
        length: Int,
        cmd: Array<out String?>?
    ): Int


    fun callback(y: ByteArray, u: ByteArray, v: ByteArray, width: Int, height: Int) {
        yuv?.callback(y, u, v, width, height)
    }

    fun callAudioBack(pcm: ByteArray) {
        mAudioTrack?.write(pcm, 0, pcm.size)
    }


    /**
     * Runs only without a live context; a result of -1 leaves the handle at 0. The thread count is
     * half the cores, e.g. 4 on an 8-core device.
     */
    fun initDecode(format: Int) {
        if (aVCodecContext == 0L) {
            free()
            val ac = initVideoDecode(format, Runtime.getRuntime().availableProcessors() / 2)
            if (ac != -1L) {
                //初始化成功
                Log.d("ffmpeg", "init decode success $ac")
                aVCodecContext = ac
            }
        }
    }

    /**
     * The native side is configured on every call, but the AudioTrack is built only once; 8 bits
     * selects 8-bit PCM, any other value 16-bit, and any channel count other than 1 selects
     * stereo.
     */
    fun initAudioDecode(
        audioSessionId: Int,
        sampleRate: Int,
        bit: Int,
        channelCount: Int,
        streamType: Int = AudioManager.STREAM_MUSIC
    ) {
        if (aVCodecContext != 0L) {
            initAudioDecode(aVCodecContext, sampleRate, bit, channelCount)
            if (mAudioTrack != null) {
                return
            }
            val channelConfig = if (channelCount == 1) {
                AudioFormat.CHANNEL_OUT_MONO
            } else {
                AudioFormat.CHANNEL_OUT_STEREO
            }
            val audioEncoding = if (bit == 8) {
                AudioFormat.ENCODING_PCM_8BIT
            } else {
                AudioFormat.ENCODING_PCM_16BIT
            }
            val minBufferSize =
                AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
            // An audioSessionId of -1 selects the constructor without a session id.
            mAudioTrack = if (audioSessionId == -1) {
                AudioTrack(
                    streamType,
                    sampleRate,
                    channelConfig,
                    audioEncoding,
                    minBufferSize,
                    AudioTrack.MODE_STREAM
                )
            } else {
                AudioTrack(
                    streamType,
                    sampleRate,
                    channelConfig,
                    audioEncoding,
                    minBufferSize,
                    AudioTrack.MODE_STREAM,
                    audioSessionId
                )
            }
            // play() throws IllegalStateException on a track that failed to initialize; this is
            // logged, and the track is kept.
            try {
                mAudioTrack?.play();
            } catch (e: IllegalStateException) {
                Log.e("mAudioTrack", "play() called on uninitialized AudioTrack.")
            }
        }
    }

    /**
     * Resets the handle so the decode methods become no-ops until initDecode runs again.
     */
    fun free() {
        releaseVideoDecode(aVCodecContext)
        aVCodecContext = 0
        if (mAudioTrack != null) {
            // A track that failed to initialize cannot be stopped, but is still released.
            if (mAudioTrack!!.state == AudioTrack.STATE_INITIALIZED) mAudioTrack?.stop()
            mAudioTrack?.release()
            mAudioTrack = null
        }
    }

    fun decode(bytes: ByteArray) {
        if (aVCodecContext != 0L) {
            videoDecode(bytes, aVCodecContext)
        }
    }

    fun audioDecode(bytes: ByteArray) {
        if (aVCodecContext != 0L) {
            audioDecode(bytes, aVCodecContext)
        }
    }


    fun setYuvCallback(ffYuv: FFYuv) {
        yuv = ffYuv
    }
}

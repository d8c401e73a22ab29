package com.xc.august.ipc.util

/**
 * Turns the devices' audio into AAC (ADTS frames) through opengl-lib. Codec codes are the packets'
 * AV format codes: 21 G.711 A-law, 41 G.711 mu-law, 91 linear PCM. The decoder handle converts the
 * played audio (AVPacket.copy), the encoder handle the talkback PCM.
 */
class Coding {
    companion object {
        val INSTANCE: Coding by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Coding() }
    }

    init {
        System.loadLibrary("opengl-lib")
    }

    private var decodeHandle = 0L
    private var encodeHandle = 0L

    private external fun openCoder(codec: Int, rate: Int, track: Int, bit: Int): Long

    private external fun transcode(handle: Long, data: ByteArray): ByteArray?

    private external fun closeCoder(handle: Long)

    @Synchronized
    fun initDecodeHandle(rate: Int, track: Int, bit: Int, codec: Int) {
        releaseDecode()
        decodeHandle = openCoder(codec, rate, track, bit)
    }

    @Synchronized
    fun releaseDecode() {
        closeCoder(decodeHandle)
        decodeHandle = 0
    }

    @Synchronized
    fun initEncodeHandle(rate: Int, track: Int, bit: Int) {
        releaseEncode()
        encodeHandle = openCoder(91, rate, track, bit)
    }

    @Synchronized
    fun releaseEncode() {
        closeCoder(encodeHandle)
        encodeHandle = 0
    }

    /**
     * Null without a decoder handle, or while the AAC encoder still gathers a frame's samples.
     */
    @Synchronized
    fun decodeToAac(data: ByteArray): ByteArray? {
        return if (decodeHandle == 0L) null else transcode(decodeHandle, data)
    }
}

package com.xc.august.ipc.util

class Coding {
    companion object {
        val INSTANCE: Coding by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Coding() }
    }

    fun initDecodeHandle(rate: Int, track: Int, bit: Int, codec: Int) {
        TODO()
    }

    fun releaseDecode() {
        TODO()
    }

    fun initEncodeHandle(rate: Int, track: Int, bit: Int) {
        TODO()
    }

    fun releaseEncode() {
        TODO()
    }

    fun decodeToAac(data: ByteArray): ByteArray? {
        TODO()
    }
}

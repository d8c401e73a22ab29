package com.minotia.player.media

class AudioDecoder(val audioSessionId: Int, val sampleRate: Int, val channelCount: Int, val deep: Int) {
    fun prepare(streamType: Int) { TODO() }
    fun decode(frame: ByteArray) { TODO() }
    fun stopAudio() { TODO() }
}

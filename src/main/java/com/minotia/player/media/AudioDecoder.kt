package com.minotia.player.media

import com.minotia.player.VideoDecode

/**
 * XCPlayer's decoder: AAC (ADTS) frames to PCM on an AudioTrack, through VideoDecode's native
 * context, which holds the audio decoder beside a video one.
 */
class AudioDecoder(val audioSessionId: Int, val sampleRate: Int, val channelCount: Int, val deep: Int) {
    private val videoDecode = VideoDecode()

    fun prepare(streamType: Int) {
        // The audio decoder needs a native context first; 1 (H.264) only creates it.
        videoDecode.initDecode(1)
        videoDecode.initAudioDecode(audioSessionId, sampleRate, deep, channelCount, streamType)
    }

    fun decode(frame: ByteArray) {
        videoDecode.audioDecode(frame)
    }

    fun stopAudio() {
        videoDecode.free()
    }
}

/*
 * Holds one AudioDecoder so audio is prepared, fed frame by frame and stopped; frames sent before
 * prepareAudioPlayer or after stopAudio are dropped by the null-safe calls.
 */
package com.minotia.player

import com.minotia.player.media.AudioDecoder

class XCPlayer {
    private var mAudioDecoder: AudioDecoder? = null

    public suspend fun prepareAudioPlayer(
        audioSessionId: Int,
        sampleRate: Int,
        channelCount: Int,
        deep: Int,
        streamType: Int
    ) {
        mAudioDecoder = AudioDecoder(audioSessionId, sampleRate, channelCount, deep)
        mAudioDecoder?.prepare(streamType)
    }

    public fun playAudioFrame(frame: ByteArray) {
        mAudioDecoder?.decode(frame)
    }

    public fun stopAudio() {
        mAudioDecoder?.stopAudio()
        mAudioDecoder = null
    }
}

/*
 * Robolectric test of the audio chain: the mappers set up Coding, Coding turns a mu-law tone into
 * AAC, and XCPlayer plays it as PCM to a shadowed AudioTrack. The pause mappers run last, and
 * decodeToAac is then expected to give null.
 */
package com.minotia.player

import android.media.AudioManager
import com.xc.august.ipc.AudioPauseMapper
import com.xc.august.ipc.AudioPlayMapper
import com.xc.august.ipc.TalkbackPauseMapper
import com.xc.august.ipc.TalkbackPlayMapper
import com.xc.august.ipc.bean.XCAudioInfo
import com.xc.august.ipc.util.Coding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class XCPlayerTest {
    @Test
    fun mappersSetUpCodingAndXCPlayerPlaysItsAacAsPcm() {
        // Codec 41 picks mu-law for the played audio, matching Media.tone("mulaw").
        AudioPlayMapper.apply(XCAudioInfo(0, 41, 8000, 16, 1))
        TalkbackPlayMapper.apply(XCAudioInfo(0, 0, 8000, 16, 1))
        val aac = Coding.INSTANCE.decodeToAac(Media.tone("mulaw"))!!
        var written = 0
        // Counts every byte the player writes to the shadowed AudioTrack.
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> written += bytes.size }
        val player = XCPlayer()
        runBlocking { player.prepareAudioPlayer(-1, 8000, 1, 16, AudioManager.STREAM_MUSIC) }
        player.playAudioFrame(aac)
        // 4000 mu-law samples make two 1024-sample AAC frames so far; each plays as 2048 bytes of 16-bit PCM.
        assertEquals(4096, written)
        player.stopAudio()
        AudioPauseMapper.apply(Unit)
        TalkbackPauseMapper.apply(Unit)
        assertNull(Coding.INSTANCE.decodeToAac(Media.tone("mulaw")))
    }
}

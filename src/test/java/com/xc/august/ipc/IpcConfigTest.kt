/*
 * Tests the packet path of IpcConfigHelper and AVPacket. The first test feeds packets through the
 * SDK callback of the helper's config after startThread. Through an XCAVInterface listener it
 * checks that video arrives in order, paced and partly held back, that audio is converted, and
 * that after stopThread new packets leave both queues empty. The other tests cover content
 * equality of CallAVPacket and AVPacket.copy. copy's result depends on the decode handle held by
 * the Coding singleton, so those tests set or release it first.
 */
package com.xc.august.ipc

import com.minotia.player.Media
import com.xc.august.ipc.bean.AVPacket
import com.xc.august.ipc.bean.XCAVInterface
import com.xc.august.ipc.util.Coding
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import user.CallAVPacket

@RunWith(RobolectricTestRunner::class)
class IpcConfigTest {
    /**
     * Builds a CallAVPacket for device "d1"; format, sequence number and payload are the only
     * parts the tests vary.
     */
    private fun packet(format: Int, seq: Int, payload: ByteArray) = CallAVPacket().apply {
        setDid("d1"); setAVFormat(format); setAVSeq(seq); setPayload(payload)
    }

    /**
     * Polls every 5 ms for up to five seconds and returns either way; the assertions that follow
     * catch a timeout.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    @Test
    fun sdkPacketsReachTheListenerBufferedPacedAndInOrder() {
        val helper = IpcConfigHelper.INSTANCE
        helper.init("cid", "key", "uid", "pass", arrayOf(), "", false)
        // Copy-on-write lists because avCallback runs on the helper's thread while the test thread
        // reads them.
        val got = CopyOnWriteArrayList<AVPacket>()
        val times = CopyOnWriteArrayList<Long>()
        helper.avListener = object : XCAVInterface {
            override fun avCallback(packet: AVPacket) { got.add(packet); times.add(System.currentTimeMillis()) }
        }
        // A decode handle for format 41 is set before the tone packet is sent. copy drops audio
        // that Coding cannot convert, as the third test shows.
        Coding.INSTANCE.initDecodeHandle(8000, 1, 16, 41)
        val tone = Media.tone("mulaw")
        // At 25 fps the numbers in the comment below follow: 25 / 5 = 5 frames held back and 1000
        // / 25 = 40 ms between frames.
        helper.setFps(25)
        helper.startThread()
        val sdk = helper.config!!.sdkCallback
        // Thirty video packets with sequence numbers 0 to 29, each with a one-byte payload.
        repeat(30) { sdk.audioVideoCB("d1", packet(1, it, byteArrayOf(it.toByte()))) }
        waitUntil { got.isNotEmpty() }
        sdk.audioVideoCB("d1", packet(41, 100, tone))
        // 27 is the 26 video frames expected to pass plus the one audio packet.
        waitUntil { got.size == 27 }
        // The extra wait shows that no further video frame passes after the 26.
        Thread.sleep(200)
        // 26 frames pass while 5 (fps / 5) stay buffered; the last ones 40 ms (1000 / fps) apart.
        val video = got.filter { it.avFormat == 1 }
        assertEquals((0..25).toList(), video.map { it.avSeq })
        // The last six deliveries must span at least 150 ms, a bound below the 5 × 40 = 200 ms
        // that the pacing gives.
        assertTrue(times.last() - times[times.size - 6] >= 150)
        val audio = got.single { it.avFormat == 41 }
        assertEquals(listOf(0xFF, 0xF1), audio.payload.take(2).map { it.toInt() and 0xFF })

        helper.stopThread()
        // After stopThread a packet handed to the callback is not queued, so both the video and
        // audio queues stay empty.
        sdk.audioVideoCB("d1", packet(2, 200, byteArrayOf(1)))
        assertTrue(helper.config!!.queue.isEmpty() && helper.config!!.audioQueue.isEmpty())
    }

    @Test
    fun packetsWithTheSameBytesAreEqualAndHashAlike() {
        val a = packet(1, 1, byteArrayOf(5, 6))
        val b = packet(1, 1, byteArrayOf(5, 6))
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        // Differs from a only in the last payload byte, so equality looks at the bytes and not
        // just format and sequence.
        assertTrue(a != packet(1, 1, byteArrayOf(5, 7)))
    }

    @Test
    fun copyConvertsOnlyG711AndPcmAndDropsWhatCodingCannotConvert() {
        // With no decode handle, an A-law packet is dropped, while format 2 passes through with
        // its payload unchanged.
        Coding.INSTANCE.releaseDecode()
        assertNull(AVPacket.copy(packet(21, 1, Media.tone("alaw"))))
        assertArrayEquals(byteArrayOf(7), AVPacket.copy(packet(2, 2, byteArrayOf(7)))!!.payload)
        Coding.INSTANCE.initDecodeHandle(8000, 1, 16, 21)
        assertEquals(0xFF, AVPacket.copy(packet(21, 3, Media.tone("alaw")))!!.payload[0].toInt() and 0xFF)
        // With a handle for format 91, a PCM packet keeps format 91 and its converted payload
        // starts with 0xFF.
        Coding.INSTANCE.initDecodeHandle(8000, 1, 16, 91)
        val pcm = AVPacket.copy(packet(91, 4, Media.tone("s16le")))!!
        assertEquals(listOf(91, 0xFF), listOf(pcm.avFormat, pcm.payload[0].toInt() and 0xFF))
        Coding.INSTANCE.releaseDecode()
    }
}

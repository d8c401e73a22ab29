/*
 * Checks that cropVideo cuts the seconds from 1 to 3 of a sample clip into a target file. The
 * result is measured with ffprobe and must last 2 seconds, within 0.05.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import com.minotia.player.Media
import io.flutter.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CropVideoTest {
    private fun crop(host: Host, src: String, target: File) = host.call(
        "libxc_avsdk_channel", "cropVideo",
        mapOf("srcPath" to src, "targetPath" to target.path, "startSec" to 1, "endSec" to 3)
    )

    @Test
    fun cropVideoCutsTheClip() {
        val host = Host()
        val target = File(Media.dir, "cut.mp4")
        assertEquals(true, crop(host, Media.clip.path, target).value)
        // The csv=p=0 output is the bare duration number. It is trimmed of its newline before
        // parsing.
        val duration = Media.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", target.path)
        assertEquals(2.0, duration.trim().toDouble(), 0.05)
        host.close()
    }
}

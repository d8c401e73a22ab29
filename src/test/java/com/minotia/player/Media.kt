package com.minotia.player

import java.io.File
import java.nio.file.Files

/** Test inputs made with Debian's ffmpeg: a 5 s 160x120 H.264 clip (a key frame each second, no B-frames), its Annex-B stream, tones. */
object Media {
    val dir: File = Files.createTempDirectory("media").toFile()

    fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { out }
        return out
    }

    private fun make(name: String, vararg args: String) =
        File(dir, name).also { if (!it.exists()) run("ffmpeg", "-v", "error", *args, it.path) }

    val clip by lazy { make("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-t", "5", "-c:v", "libx264", "-g", "25", "-bf", "0", "-pix_fmt", "yuv420p") }
    val h264 by lazy { make("clip.h264", "-i", clip.path, "-c", "copy") }

    /** Half a second of a 440 Hz tone at 8 kHz mono, as raw "alaw", "mulaw" or "s16le". */
    fun tone(format: String) = make("tone.$format", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000:duration=0.5", "-f", format).readBytes()
}

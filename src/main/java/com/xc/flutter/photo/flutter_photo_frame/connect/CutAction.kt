/*
 * Cuts a clip out of a video with ffmpeg: CutAction reads start, end and paths from the Flutter
 * params, builds an argument list that copies streams without re-encoding, runs it synchronously
 * and then answers the method call. cropVideoTask wraps the action as a suspend coroutine body
 * that a caller can launch.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.util.Log
import com.minotia.player.VideoDecode
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CutAction(
    val connect: FlutterConnect, val params: Map<*, *>,
    val result: MethodChannel.Result
):(() -> Unit) {
    override fun invoke() {
        try {
            val startSec = params["startSec"].toString().toDouble()
            val endSec = params["endSec"].toString().toDouble()
            // Fractions are dropped, so 12.9 becomes 12 before the time strings are built.
            val startSeconds: Int = startSec.toInt()
            val endSeconds: Int = endSec.toInt()
            val srcPath = params["srcPath"].toString()
            val targetPath = params["targetPath"].toString()
            // -t takes a duration, so start 10 and end 25 give 15. Each argument stands alone, so
            // paths may hold spaces.
            val cmd = arrayOf(
                "ffmpeg",
                "-ss", connect.convertSecondsToTime(startSeconds),
                "-t", connect.convertSecondsToTime(endSeconds - startSeconds),
                "-accurate_seek", "-i", srcPath,
                "-codec", "copy",
                "-avoid_negative_ts", "1",
                targetPath
            )
            val cmdStr = cmd.joinToString(" ")
            Log.d("裁剪", "开始裁剪${cmdStr}")
            VideoDecode().ffmpegCmd(cmd.size, cmd)
            // Both the success and error replies are posted to the main thread, where Flutter
            // requires method results.
            GlobalScope.launch(Dispatchers.Main) {
                result.success(true)
            }
        }catch (e: Exception){
            GlobalScope.launch(Dispatchers.Main) {
                result.error("-1", e.localizedMessage, e.cause?.localizedMessage ?: "")
            }
        }
    }
}

internal fun cropVideoTask(connect: FlutterConnect, params: Map<*, *>, result: MethodChannel.Result): suspend CoroutineScope.() -> Unit {
    val action = CutAction(connect, params, result)
    return { action() }
}

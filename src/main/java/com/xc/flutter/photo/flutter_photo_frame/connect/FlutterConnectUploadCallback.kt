/*
 * Relays upload progress and errors to Flutter as maps tagged by an "event" key, sending each
 * through the connection's event sink on the main thread. When eventSink is null, events are
 * dropped. Completion clears the connection's uploadTask.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FlutterConnectUploadCallback(private val connect: FlutterConnect) :
    UploadCallback {
    override fun onRate(did: String?, fileId: Long, receiveSize: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            connect.eventSink?.success(
                mapOf(
                    "event" to "receivedSize",
                    "did" to did!!,
                    "fileid" to fileId,
                    "recvsize" to receiveSize
                )
            )
        }
    }

    override fun onError(fileId: Long, exception: Exception) {
        GlobalScope.launch(Dispatchers.Main) {
            // errorMessage is computed twice, once for the log and once for the event.
            Log.e("FlutterConnect", "上传数据错误: $fileId ${connect.errorMessage(exception)}")
            connect.eventSink?.success(
                mapOf(
                    "event" to "receivedError",
                    "fileid" to fileId,
                    "error" to connect.errorMessage(exception)
                )
            )
        }
    }

    override fun onComplete() {
        // Runs on the calling thread, unlike the other callbacks.
        connect.uploadTask = null
    }
}

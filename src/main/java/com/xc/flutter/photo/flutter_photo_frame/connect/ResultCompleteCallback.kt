/*
 * Builds the reply to a Flutter method call from written file paths. Each path is paired with an
 * isVideo flag guessed from its extension through MimeTypeMap. The reply list is sent on the main
 * thread.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.webkit.MimeTypeMap
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ResultCompleteCallback(private val result: MethodChannel.Result) :
    WriteCompleteInterface {
    override fun onComplete(fileList: List<String>) {
        val resultList = arrayListOf<Any>()
        for (i in fileList) {
            // 1 when the extension maps to a video MIME type, otherwise 0
            var isVideo = 0
            val p = i.lastIndexOf(".")
            // Paths without a dot keep isVideo 0.
            if (p != -1) {
                // For "a/b.mp4", p is 3 and the extension is "mp4". A trailing dot gives an empty
                // extension.
                val extension = i.substring(p + 1, java.lang.Math.max(p + 1, i.length))
                try {
                    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    if (mime != null && mime.contains("video")) {
                        isVideo = 1
                    }
                } catch (e: java.lang.Exception) {
                    // A lookup failure leaves isVideo at 0.
                    e.printStackTrace()
                }
            }
            resultList.add(mapOf("path" to i, "isVideo" to isVideo))
        }
        GlobalScope.launch(Dispatchers.Main) {
            result.success(resultList)
        }
    }
}

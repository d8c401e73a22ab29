/*
 * Copies a list of media items, each given as a URI plus an original path, into files under the
 * app's external files directory on a background IO coroutine, then reports the copied paths.
 * Callers pass string URIs to startReadWithUriPathList or parsed Uri values to startRead, and each
 * item goes through saveMedia, which opens the source and asks createMediaFile for an empty
 * destination. The volatile isRun flag is shared between the caller and the coroutine. stopWrite
 * clears it, which ends the loop between items and the copy between buffer reads, and also
 * suppresses the completion callback.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WriteFileTask(val context: Context) {
    /**
     * Holds the paths copied in the current run. It is cleared at the start of each run and handed
     * as-is to the callback, so concurrent runs share the same list.
     */
    private val fileList: MutableList<String> = mutableListOf()

    /** 是否循环读写文件 */
    @Volatile
    var isRun = true
    /** 完成回调 */
    var completeCallback: WriteCompleteInterface? = null

    /** 停止读写 */
    fun stopWrite(){
        isRun = false
    }

    /** 保存媒体List */
    fun startReadWithUriPathList(pathList: List<Map<String, Any>>) {
        val tempPathList = mutableListOf<Map<String, Any>>()
        pathList.forEach {

            val map = mutableMapOf<String, Any>()
            // Each map must hold String values under "uriPath" and "realPath", because a missing
            // or non-String value makes the cast throw.
            val uriPath = it["uriPath"] as String

            val uri = Uri.parse(uriPath)
            map["uriPath"] = uri
            map["realPath"] = it["realPath"] as String
            tempPathList.add(map)

        }
        startRead(tempPathList)
    }

    fun startRead(uriList: List<Map<String, Any>>) {
        GlobalScope.launch(Dispatchers.IO){
            isRun = true
            // Reset per run, so results from an earlier run are dropped.
            fileList.clear()
            for (item in uriList) {
                if (isRun == false){
                    break
                }
                // Items whose copy fails or is stopped return null and are left out, so the
                // reported list can be shorter than the input.
                val realPath = saveMedia(item["uriPath"] as Uri, item["realPath"] as String)
                if (realPath != null){
                    fileList.add(realPath)
                }
            }
            // Fires only if the run was not stopped, so a stopped run reports nothing.
            if (isRun == true && completeCallback != null){
                completeCallback?.onComplete(fileList)
            }
            Log.d("写数据", "写入完成---------------")
        }
    }

    /** 创建媒体文件 */
    @Throws(IOException::class)
    private fun createMediaFile(realPath: String?): File? {
        Log.d("写数据", "1 ====== 创建文件")
        var file: File? = null
        val dir = context.getExternalFilesDir(null)
        if (dir != null && realPath != null) {
            // Everything from the last separator on is kept. For example, "/a/b/pic.jpg" gives
            // index 4 and fileName "/pic.jpg", so the target is "<dir>/XCSmart/_Thumb/pic.jpg". A
            // path with no separator gives -1, and no file is made.
            val index = realPath.lastIndexOf(File.separator)
            if (index >= 0 && index <= realPath.length) {
                val fileName = realPath.substring(index, realPath.length)
                val path = "${dir.absolutePath}/XCSmart/_Thumb${fileName}"

                val newFile = File(path)
                val parentFile = newFile.parentFile
                if (parentFile != null) {
                    val isDirReady =
                        if (parentFile.exists().not()) {
                            try {
                                parentFile.mkdirs()
                            }
                            catch (e: Exception){
                                e.printStackTrace()
                                false
                            }
                        } else {
                            true
                        }
                    if (isDirReady) {
                        // 如果文件存在则删除
                        var isSuc = true
                        // An existing target is deleted and recreated so the copy starts from an
                        // empty file; if the delete fails, null is returned.
                        if (newFile.exists()) {
                            try {
                                isSuc = newFile.delete()
                            }
                            catch (e: Exception){
                                e.printStackTrace()
                            }
                        }
                        if (isSuc) {
                            try {
                                if (newFile.createNewFile()) {
                                    file = newFile
                                }
                            }
                            catch (e: Exception){
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        Log.d("写数据", "2 ====== 创建文件完成 ${file?.path ?: "空"}")
        return file
    }

    /** 保存媒体文件 */
    private fun saveMedia(uri: Uri, realPath: String): String? {

        var path: String? = null

        var out: FileOutputStream? = null
        var fileDes: AssetFileDescriptor? = null
        var inputStream: FileInputStream? = null

        try {
            // Uris with the file scheme are read straight from their path; every other scheme goes
            // through the content resolver.
            if ("file" == uri.scheme) {
                inputStream = FileInputStream(uri.path)
            } else {
                fileDes = context.contentResolver.openAssetFileDescriptor(uri, "r", null)
                if (fileDes != null) {
                    inputStream = fileDes.createInputStream()
                }
            }


            // The destination is created before the source is checked, so it can exist even when
            // nothing is written to it.
            val mediaFile = createMediaFile(realPath)
            if (inputStream == null || mediaFile == null) {
                Log.d("写数据", "3 ====== fis为null")
            }
            else {
                Log.d("写数据", "3 ====== 开始写数据")

                // Copies in 100 KiB chunks.
                val buffer = ByteArray(100 * 1024)
                var byteCount = 0
                out = FileOutputStream(mediaFile)
                while (inputStream.read(buffer).also { byteCount = it } != -1) {
                    // Checked once per chunk, so a stop returns null mid-file. The finally block
                    // still closes the streams, and the partly written file stays on disk.
                    if (isRun == false){
                        return null
                    }
                    out.write(buffer, 0, byteCount)
                }
                out.flush()

                // Set only after the full copy and flush, so any earlier exit returns null.
                path = mediaFile.path
            }
        } catch (e: IOException) {
            Log.d("写数据", "写数据报错: ${e}")
            e.printStackTrace()
        }
        catch (e: SecurityException) {
            Log.d("写数据", "写数据报错 权限: ${e}")
            e.printStackTrace()
        }
        finally {
            // Each close has its own try, so one failure does not stop the others from closing.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                Log.d("写数据", "inputStream.close 报错: ${e}")
                e.printStackTrace()
            }

            try {
                out?.close()
            } catch (e: IOException) {
                Log.d("写数据", "out.close 报错: ${e}")
                e.printStackTrace()
            }

            try {
                fileDes?.close()
            } catch (e: IOException) {
                Log.d("写数据", "fileDes.close 报错: ${e}")
                e.printStackTrace()
            }
        }

        Log.d("写数据", "4 ====== 写数据完成")
        return path
    }
}

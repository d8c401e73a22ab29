package com.xc.flutter.photo.flutter_photo_frame.connect

/**
 * Callback receiving the written file paths once writing finishes.
 */
interface WriteCompleteInterface {
    fun onComplete(fileList: List<String>)
}

/*
 * Context and Int helpers that read resources, display metrics and storage paths.
 */
package com.xc.flutter.photo.flutter_photo_frame.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment

import com.xc.flutter.photo.flutter_photo_frame.XCApplication

import java.io.File

fun Context.dimens(id: Int): Int {
    return resources.getDimension(id).toInt()
}

fun Context.string(id: Int): String {
    return resources.getString(id)
}

fun Context.string(id: Int, format: String): String {
    return resources.getString(id, format)
}

fun Context.drawable(id: Int): Drawable {
    return resources.getDrawable(id, null)
}

fun Context.color(id: Int): Int {
    return resources.getColor(id)
}

fun Context.screenWidth(): Int {
    return resources.displayMetrics.widthPixels
}

fun Context.screenHeight(): Int {
    return resources.displayMetrics.heightPixels
}

/**
 * Rounds to the nearest pixel: 10 at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
 */
fun Context.dp(value: Int): Int {
    val scale = resources.displayMetrics.density
    return (value * scale + 0.5f).toInt()
}

val Int.dp: Int
    get() {
        // Uses the application's resources instead of a passed Context, so XCApplication.app must
        // be set before this is first used.
        val scale = XCApplication.app.resources.displayMetrics.density
        return (this * scale + 0.5f).toInt()
    }

//缓存目录下的psp文件夹
val Context.pspPath: String
    get() = "${cacheDir.path}${File.separator}psp${File.separator}"

fun Context.MediaPath():String{
    // Returns an empty string when the external files directory is null, for example when external
    // storage is unavailable.
    return getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path ?: ""
}

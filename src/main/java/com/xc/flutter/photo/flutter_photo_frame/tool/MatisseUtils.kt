/*
 * Opens the Matisse media picker with one shared setup: a four-column grid, numbered selection,
 * camera capture through the app's file provider, Glide thumbnails at 0.85 scale and the
 * original-file toggle turned off. The two create overloads differ only in whether an Activity or
 * a Fragment hosts the picker and gets the result, and both allow images only. createAll adds MP4
 * to several image formats. The selection returns to the host's result callback under the given
 * request code.
 */
package com.xc.flutter.photo.flutter_photo_frame.tool

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.fragment.app.Fragment
import com.xc.flutter.photo.flutter_photo_frame.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

object MatisseUtils {
    /**
     * Default request code; a caller that passes its own code must check for that same code when
     * it reads the result.
     */
    const val PHOTO_ALBUM_CODE = 1227
    /**
     * max caps how many items can be picked, nine by default.
     */
    fun create(activity: Activity,code: Int = PHOTO_ALBUM_CODE , max: Int = 9){
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .capture(true)
                .countable(true)
                .showSingleMediaType(true)
                .originalEnable(false)
                .spanCount(4)
                .maxSelectable(max)
                .theme(R.style.Matisse_Dracula)
                .captureStrategy(CaptureStrategy(true, "${activity.packageName}.fileprovider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .imageEngine(GlideEngine())
                .thumbnailScale(0.85F)
                .forResult(code,false)
    }

    fun create(fragment: Fragment,code: Int = PHOTO_ALBUM_CODE , max: Int = 9){
        // The result is delivered to the fragment rather than to its activity.
        Matisse.from(fragment)
                .choose(MimeType.ofImage())
                .capture(true)
                .countable(true)
                .showSingleMediaType(true)
                .originalEnable(false)
                .spanCount(4)
                .maxSelectable(max)
                .theme(R.style.Matisse_Dracula)
                .captureStrategy(CaptureStrategy(true, "${fragment.activity?.packageName}.fileprovider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .imageEngine(GlideEngine())
                .thumbnailScale(0.85F)
                .forResult(code,false)
    }

    /**
     * Same setup as create, except the type set is built with MimeType.of and passed to choose
     * with false, and forResult gets true as its second argument.
     */
    fun createAll(activity: Activity,code: Int = PHOTO_ALBUM_CODE , max: Int = 9){
        Matisse.from(activity)
                .choose(
                        MimeType.of(
                                MimeType.JPEG,
                                MimeType.MP4,
                                MimeType.PNG,
                                MimeType.WEBP,
                                MimeType.GIF,
                                MimeType.BMP),
                        false)
                .capture(true)
                .countable(true)
                .showSingleMediaType(true)
                .originalEnable(false)
                .spanCount(4)
                .maxSelectable(max)
                .theme(R.style.Matisse_Dracula)
                .captureStrategy(CaptureStrategy(true, "${activity.packageName}.fileprovider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .imageEngine(GlideEngine())
                .thumbnailScale(0.85F)
                .forResult(code,true)

    }

}

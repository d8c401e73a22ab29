package com.xc.flutter.photo.flutter_photo_frame.extension

import android.content.Context

// Plain-function forms for views, which have no Context receiver in scope.

fun color(context: Context, id: Int): Int {
    return context.color(id)
}

fun getDp(value: Int): Int {
    return value.dp
}

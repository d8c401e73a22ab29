/*
 * Holds an integer request code paired with a result string.
 */
package com.xc.flutter.photo.flutter_photo_frame.event

class FlutterResult(val reqCode: Int, val result: String)

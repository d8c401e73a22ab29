/*
 * Holds a single integer request code and no other state.
 */
package com.xc.flutter.photo.flutter_photo_frame.event

class ClosePage(val requestCode: Int)

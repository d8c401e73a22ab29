/*
 * Function object that creates a fresh FlutterConnect on each invocation.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

class FlutterConnectFactory: (() -> FlutterConnect){
    override fun invoke(): FlutterConnect {
        return FlutterConnect()
    }
}

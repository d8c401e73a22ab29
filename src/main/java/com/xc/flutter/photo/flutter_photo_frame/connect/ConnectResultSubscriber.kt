/*
 * Forwards each Boolean the connect stream emits straight to Flutter as the method call's result.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import com.xc.august.ipc.util.IpcSubscriber
import io.flutter.plugin.common.MethodChannel

class ConnectResultSubscriber(val result: MethodChannel.Result): IpcSubscriber<Boolean>(){
    override fun onNext(t: Boolean) {
        result.success(t)
    }
}

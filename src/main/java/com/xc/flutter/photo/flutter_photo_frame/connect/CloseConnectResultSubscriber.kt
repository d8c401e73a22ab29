/*
 * Answers the pending Flutter method call with true whenever the close-connection stream emits.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import com.xc.august.ipc.util.IpcSubscriber
import io.flutter.plugin.common.MethodChannel

class CloseConnectResultSubscriber(val result: MethodChannel.Result): IpcSubscriber<Unit>() {
    override fun onNext(t: Unit) {
        result.success(true)
    }
}

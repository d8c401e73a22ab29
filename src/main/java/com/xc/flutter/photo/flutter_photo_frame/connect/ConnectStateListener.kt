/*
 * Turns connection-state callbacks from the IPC library into Flutter events: each callback builds
 * a map holding the event name connectClosed, the did and a timestamp, and sends it to the shared
 * event sink on the main thread.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import com.xc.august.ipc.bean.XCConnectStateInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConnectStateListener(val connect: FlutterConnect) : XCConnectStateInterface {
    override fun connCallback(uid: String, did: String) {
        //连接断开回调
        GlobalScope.launch(Dispatchers.Main) {
            val event: LinkedHashMap<String, Any> = LinkedHashMap<String, Any>()
            event["event"] = "connectClosed"
            event["did"] = did
            // Whole seconds since the epoch, truncated by integer division.
            event["ts"] = System.currentTimeMillis() / 1000
            connect.eventSink?.success(event)
        }

    }
}

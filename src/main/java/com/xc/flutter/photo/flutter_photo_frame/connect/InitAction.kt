/*
 * Initializes the IPC connection library from credentials supplied by Flutter, replies true to the
 * method call through the connect's handler, then starts NAT detection with the current Wi-Fi
 * state.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.util.Log
import com.xc.august.ipc.IpcConfigHelper
import com.xc.august.ipc.bean.Encrypt
import com.xc.flutter.photo.flutter_photo_frame.XCApplication
import com.xc.flutter.photo.flutter_photo_frame.tool.NetworkUtils
import io.flutter.plugin.common.MethodChannel

class InitAction(val connect: FlutterConnect, val params: Map<*, *>,
val result: MethodChannel.Result):(() -> Unit) {
    override fun invoke() {
        Log.d("初始化链接库调用", "参数:${params}")
     
        val debugLibrary: Boolean = "debug_test" == ""
        // Missing keys become empty strings.
        val clientID = params["clientID"]?.toString() ?: ""
        val clientSec = params["clientSec"]?.toString() ?: ""
        val userID = params["userID"]?.toString() ?: ""
        val sign = params["sign"]?.toString() ?: ""
        // addr has no fallback: a missing key or a non-list value throws here, before init runs.
        val addrList = params["addr"] as List<String>
        val addr = addrList.toTypedArray()
        val iotgw = params["iotgw"]?.toString() ?: ""
        // The sign is passed as its MD5 digest, not in raw form.
        IpcConfigHelper.INSTANCE.init(
            clientID,
            clientSec,
            userID,
            Encrypt.getStringMD5(sign),
            addr,
            iotgw,
            debugLibrary
        )
        connect.handler?.post {
            result.success(true)
        }
        Log.d("初始化链接库完成", "")
        // NAT detection receives the application context and whether Wi-Fi is connected right now.
        NetworkUtils.natDetect(XCApplication.app, connect.isWifiConnected(XCApplication.app), true)
    }
}

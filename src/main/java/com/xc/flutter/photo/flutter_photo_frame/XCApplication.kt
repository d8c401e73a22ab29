/*
 * Keeps the Application in a static field, starts network detection and registers for network
 * changes when the process starts.
 */
package com.xc.flutter.photo.flutter_photo_frame

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest

import com.xc.flutter.photo.flutter_photo_frame.connect.FlutterConnect
import com.xc.flutter.photo.flutter_photo_frame.tool.NetworkCallbackImpl

class XCApplication : Application() {

    companion object {
        /**
         * Reading app before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var app: XCApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // NAT detection follows the network from the start: once now, then on every change.
        FlutterConnect.INSTANCE.autoDetectNetwork(this)
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Registered once here, the callback lasts as long as the process.
        connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkCallbackImpl(this))
    }
}

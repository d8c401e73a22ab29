/*
 * Runs NAT detection when a network reports internet capability. Wi-Fi changes are limited to one
 * run every two seconds by the shared time field, and other transports run on every callback. Each
 * run calls NetworkUtils.natDetect with bus set to false.
 */
package com.xc.flutter.photo.flutter_photo_frame.tool

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkCallbackImpl(val context: Context) : ConnectivityManager.NetworkCallback() {

    /**
     * Starts at construction time, so an early Wi-Fi change is skipped; created at 0 ms, a change
     * at 1500 ms is ignored, and one at 2100 ms runs and resets the timer.
     */
    var time = System.currentTimeMillis()

    override fun onUnavailable() {
        super.onUnavailable()
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                //wifi, detected at most once every 2 seconds
                if (System.currentTimeMillis() - time >= 2000) {
                    NetworkUtils.natDetect(context, true, false)
                    time = System.currentTimeMillis()
                }
            } else {
                //移动网络
                NetworkUtils.natDetect(context, false, false)
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
    }

}

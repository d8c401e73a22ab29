/*
 * Callback that is handed one AVPacket per call.
 */
package com.xc.august.ipc.bean

interface XCAVInterface {
    fun avCallback(packet: AVPacket)
}

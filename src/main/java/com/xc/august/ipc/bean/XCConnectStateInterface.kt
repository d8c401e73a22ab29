/*
 * Listener stored by Ipc.setConnListener; ConnectCallback calls it with uid and did.
 */
package com.xc.august.ipc.bean

interface XCConnectStateInterface {
    fun connCallback(uid: String, did: String)
}

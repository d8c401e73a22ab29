package com.xc.august.ipc

import user.ConnCB

/**
 * The SDK's drop callback for one connection: it reaches the Ipc's connection listener.
 */
internal class ConnectCallback(private val onSubscribe: ConnectOnSubscribe) : ConnCB {
    override fun connCallback(uid: String, did: String) {
        onSubscribe.ipc.stateListener?.connCallback(uid, did)
    }
}

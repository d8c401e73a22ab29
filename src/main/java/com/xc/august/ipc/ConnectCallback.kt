package com.xc.august.ipc

import user.ConnCB

internal class ConnectCallback(private val onSubscribe: ConnectOnSubscribe) : ConnCB {
    override fun connCallback(uid: String, did: String) {
        TODO()
    }
}

/*
 * Sets the Ipc's connection for one device id, then emits a single Unit. It reuses the connection
 * that getConn returns; if that throws, it registers the id and dials a new connection.
 */
package com.xc.august.ipc

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

import user.User

internal class ConnectOnSubscribe(val ipc:Ipc, private val did:String):FlowableOnSubscribe<Unit>{
    override fun subscribe(it: FlowableEmitter<Unit>) {
        try {
            ipc.conn = IpcConfigHelper.INSTANCE.config?.config?.getConn(did)
        }catch (e:Exception){
            try {
                // The id is formatted as a one-element JSON array string.
                IpcConfigHelper.INSTANCE.config?.cache?.addDids(String.format("[\"%s\"]", did))
            } catch (e1: java.lang.Exception) {
                e1.printStackTrace()
            }
            ipc.conn = User.newFTConn(IpcConfigHelper.INSTANCE.config?.config, IpcConfigHelper.INSTANCE.config?.cache, did, ConnectCallback(this))
            ipc.conn?.dail()
        }
        it.onNext(Unit)
    }

}

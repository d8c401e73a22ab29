/*
 * Keeps one process-wide registry of Ipc objects keyed by device id, the listeners that want to
 * hear of disconnects, and a state number per device. Every Ipc created here gets the shared conn
 * listener. A disconnect reported by any of them drops that device's Ipc from the registry and is
 * then passed on to every registered listener. connect creates the Ipc on demand, and getState
 * consults recorded states only when natDetect_flag is set.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.util.Log
import com.xc.august.ipc.Ipc
import com.xc.august.ipc.IpcConfigHelper
import com.xc.august.ipc.bean.XCConnectStateInterface
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class ConnectPool {

    companion object {
        /**
         * Created on first access; SYNCHRONIZED makes concurrent first calls share one instance.
         */
        val INSTANCE: ConnectPool by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ConnectPool() }
    }

    var natDetect_flag = false
    private var ipcMap = ConcurrentHashMap<String, Ipc>()
    private var connMap = ConcurrentHashMap<Any, XCConnectStateInterface>()
    private var stateMap = ConcurrentHashMap<String, Int>()

    val conn = object : XCConnectStateInterface {
        override fun connCallback(uid: String, did: String) { // 监听断开
            Log.e("ConnectPool", "断开连接 did = $did")
            // Removal comes before forwarding, so listeners reacting to the disconnect no longer
            // find the old Ipc through getIpc.
            removeIpc(did)
            connMap.forEach { m ->
                m.value.connCallback(uid, did)
            }
        }
    }

    /**
     * The first listener registered under a key stays; later calls with the same key are ignored
     * until unRegisterConn removes it.
     */
    fun registerConn(key: Any, listener: XCConnectStateInterface) {
        if (connMap.get(key) == null) {
            connMap.put(key, listener)
        }
    }

    fun unRegisterConn(key: Any) {
        if (connMap.get(key) != null) {
            connMap.remove(key)
        }
    }

    fun addIpc(did: String) {
        if (ipcMap.get(did) == null) {
            val ipc = Ipc()
            ipc.setConnListener(conn)
            ipcMap.put(did, ipc)
        }
    }

    fun getIpc(did: String?): Ipc? {
        if (did == null) {
            return null
        } else {
            return ipcMap.get(did)
        }
    }

    /**
     * Works like addIpc but also returns the stored Ipc, whether it was just created or already
     * present.
     */
    fun newIpc(did: String): Ipc {
        var ipc = ipcMap.get(did)
        if (ipc == null) {
            ipc = Ipc()
            ipc.setConnListener(conn)
            ipcMap.put(did, ipc)
        }
        return ipc
    }

    fun removeIpc(did: String?) {
        if (did != null) {
            if (ipcMap.get(did) != null) {
                ipcMap.remove(did)
            }
        }
    }

    /**
     * 关闭通道
     */
    fun disConnIpc(did: String?) {
        if (did != null){
            // The outcome of closing is ignored, and ipcMap is not changed here.
            IpcConfigHelper.INSTANCE.closeByDid(did,object : DisposableSubscriber<Unit>(){
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(t: Unit?) {
                }

            })
        }
    }

    /**
     * 链接
     */
    fun connect(did: String?, succ: (Boolean) -> Unit) {
        var ipc = ipcMap.get(did)
        if (ipc == null) {
            ipc = Ipc()
            ipc.setConnListener(conn)
            ipcMap.put(did!!, ipc)
            Log.d("ConnectPool","ipcMap get ipc by did is null ,init success")
        }

        // succ reports true when connect and setNewIpc return normally and false when either
        // throws; the Ipc stays in ipcMap in both cases.
        try {
            ipc.connect(did)
            Ipc.INSTANCE.setNewIpc(ipc)
            succ(true)
        } catch (e: Exception) {
            succ(false)
        }
    }

    fun setState(did: String, state: Int){
        stateMap.put(did, state)
    }

    /**
     * Without NAT detection every device counts as ready. With it, only a device whose last
     * recorded state is 1 counts, and a device with no recorded state gives false.
     */
    fun getState(did: String): Boolean{
        if (!natDetect_flag){
            return true
        }
        val state = stateMap[did]
        return state != null && state == 1
    }
}

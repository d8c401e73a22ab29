/*
 * Wraps one FTConn so each device call can run either directly on the caller's thread or as a
 * one-item Flowable whose result reaches an IpcSubscriber. The conn field is the state every call
 * reads through link(). connect hands this Ipc and the did to ConnectOnSubscribe and waits for it,
 * and setNewIpc copies another Ipc's conn in. One Gson instance turns requests into JSON and
 * answers into the bean classes.
 */
package com.xc.august.ipc

import com.google.gson.Gson
import com.xc.august.ipc.bean.AttrSetReq
import com.xc.august.ipc.bean.DirList
import com.xc.august.ipc.bean.FileAddReq
import com.xc.august.ipc.bean.XCConnectStateInterface
import com.xc.august.ipc.bean.XCNetWorkInfo
import com.xc.august.ipc.bean.XCStorageInfo
import com.xc.august.ipc.bean.XCThumInfo
import com.xc.august.ipc.bean.XCTimeZone
import com.xc.august.ipc.bean.XCTimedcruise
import com.xc.august.ipc.util.IpcSubscriber
import com.xc.august.ipc.util.ThumMode
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import user.FTConn

/**
 * One device connection. Calls with a subscriber work on the io scheduler and answer on the main
 * thread; the others are synchronous. Without a connection they fail with KotlinNullPointerException.
 */
class Ipc {
    companion object {
        /**
         * A single Ipc, created on first access under a lock, with conn null until setNewIpc
         * copies a connection into it.
         */
        val INSTANCE: Ipc by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Ipc() }
    }

    private val gson = Gson()
    var conn: FTConn? = null
    /**
     * Internal so that ConnectCallback can reach it; while it is null, dropped-connection calls
     * are not passed on.
     */
    internal var stateListener: XCConnectStateInterface? = null

    fun setConnListener(listener: XCConnectStateInterface) {
        stateListener = listener
    }

    private fun link(): FTConn = conn ?: throw KotlinNullPointerException()

    /**
     * Runs work on an io thread and emits its one result to sub on the main thread, with no
     * completion signal. Anything work throws, including link()'s exception, reaches sub.onError,
     * which IpcSubscriber ignores unless overridden.
     */
    private fun <T : Any> ask(sub: IpcSubscriber<T>, work: (FTConn) -> T) {
        Flowable.create<T>({ it.onNext(work(link())) }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sub)
    }

    /** Opens (or takes up) the connection to did; a failure is thrown. */
    fun connect(did: String?) {
        // blockingFirst holds the calling thread until ConnectOnSubscribe emits or fails, and
        // rethrows the failure; a null did throws NullPointerException before that.
        Flowable.create(ConnectOnSubscribe(this, did!!), BackpressureStrategy.BUFFER).blockingFirst()
    }

    /** INSTANCE follows the device connected last. */
    fun setNewIpc(ipc: Ipc) {
        // Copies only conn; the listener set on the other Ipc stays there.
        conn = ipc.conn
    }

    /**
     * page and size widen to Long for FTConn; keys missing from the JSON answer keep DirList's
     * defaults.
     */
    fun dirList(dirPath: String, filterType: String, filterAttr: String, page: Int, size: Int, sub: IpcSubscriber<DirList>) =
        ask(sub) { gson.fromJson(it.dirList(dirPath, filterType, filterAttr, page.toLong(), size.toLong()), DirList::class.java) }

    fun dirCreate(dirPath: String, dirName: String, sub: IpcSubscriber<Unit>) = ask(sub) { it.dirCreate(dirPath, dirName) }
    fun dirEdit(dirPath: String, dirName: String, newDirName: String, sub: IpcSubscriber<Unit>) = ask(sub) { it.dirEdit(dirPath, dirName, newDirName) }
    fun dirDel(dirPath: String, dirName: String, sub: IpcSubscriber<Unit>) = ask(sub) { it.dirDel(dirPath, dirName) }
    /**
     * Sends req as JSON keyed by its field names and narrows FTConn's Long answer to Int, so a
     * value beyond Int range wraps.
     */
    fun fileAdd(req: FileAddReq): Int = link().fileAdd(gson.toJson(req)).toInt()
    /**
     * Reuses the synchronous overload inside ask, so it runs on the io thread.
     */
    fun fileAdd(req: FileAddReq, sub: IpcSubscriber<Int>) = ask(sub) { fileAdd(req) }
    fun fileEdit(dirPath: String, fileName: String, fileId: Long, sub: IpcSubscriber<Unit>) = ask(sub) { it.fileEdit(dirPath, fileName, fileId) }
    /**
     * The id list goes as a JSON array, e.g. ids 3 and 7 become "[3,7]".
     */
    fun fileDel(dirPath: String, fileIds: MutableList<Long>, sub: IpcSubscriber<Unit>) = ask(sub) { it.fileDel(dirPath, gson.toJson(fileIds)) }
    fun fileAttrSet(req: AttrSetReq, sub: IpcSubscriber<Unit>) = ask(sub) { it.fileAttrSet(gson.toJson(req)) }
    /**
     * mode.type sends 1, 2 or 3; the raw answer is wrapped, not parsed.
     */
    fun fileThumList(thumFid: Long, mode: ThumMode, sub: IpcSubscriber<XCThumInfo>) = ask(sub) { XCThumInfo(it.fileThumList(thumFid, mode.type)) }
    fun writeFileData(fileId: Long, offset: Long, channel: Long, buf: ByteArray) = link().writeFileData(fileId, offset, channel, buf)
    fun writeFileData(fileId: Long, offset: Long, channel: Long, buf: ByteArray, sub: IpcSubscriber<Unit>) = ask(sub) { writeFileData(fileId, offset, channel, buf) }
    fun volumeGet(channel: Int, sub: IpcSubscriber<Int>) = ask(sub) { it.volumeGet(channel).toInt() }
    fun volumeSet(channel: Int, volume: Int, sub: IpcSubscriber<Unit>) = ask(sub) { it.volumeSet(channel, volume) }
    fun timeGet(channel: Int, sub: IpcSubscriber<XCTimeZone>) = ask(sub) { gson.fromJson(it.timeGet(channel), XCTimeZone::class.java) }
    fun timeSet(channel: Int, dst: Boolean, nowTime: Long, timezone: String, zoneOffset: Int) = link().timeSet(channel, dst, nowTime, timezone, zoneOffset)
    fun eventRecordGet(channel: Int, sub: IpcSubscriber<Int>) = ask(sub) { it.eventRecordGet(channel).toInt() }
    fun eventRecordSet(channel: Int, status: Int, sub: IpcSubscriber<Unit>) = ask(sub) { it.eventRecordSet(channel, status) }
    fun timedcruiseGet(channel: Int, sub: IpcSubscriber<XCTimedcruise>) = ask(sub) { gson.fromJson(it.timedcruiseGet(channel), XCTimedcruise::class.java) }
    fun timedcruiseSet(timedcruise: XCTimedcruise, sub: IpcSubscriber<Unit>) = ask(sub) { it.timedcruiseSet(gson.toJson(timedcruise)) }
    fun getNetworkInfo(channel: Int, sub: IpcSubscriber<XCNetWorkInfo>) = ask(sub) { gson.fromJson(it.networkInfoGet(channel), XCNetWorkInfo::class.java) }
    fun secretGet(channel: Int, sub: IpcSubscriber<Int>) = ask(sub) { it.secretGet(channel).toInt() }
    fun reboot(channel: Int, sub: IpcSubscriber<Unit>) = ask(sub) { it.reboot(channel) }
    fun reset(channel: Int, sub: IpcSubscriber<Unit>) = ask(sub) { it.reset(channel) }
    fun storageInfo(channel: Int, sub: IpcSubscriber<XCStorageInfo>) = ask(sub) { gson.fromJson(it.storageInfo(channel), XCStorageInfo::class.java) }
    fun storageFormat(channel: Int, sub: IpcSubscriber<Unit>) = ask(sub) { it.storageFormat(channel) }
    /**
     * The command string goes through unchanged and the answer string comes back unparsed.
     */
    fun execIOTCMD(req: String, sub: IpcSubscriber<String>) = ask(sub) { it.execIOTCMD(req) }
}

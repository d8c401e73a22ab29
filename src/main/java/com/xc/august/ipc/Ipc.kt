package com.xc.august.ipc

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
import user.FTConn

class Ipc {
    companion object {
        val INSTANCE: Ipc by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Ipc() }
    }

    var conn: FTConn? = null
    internal var stateListener: XCConnectStateInterface? = null

    fun setConnListener(listener: XCConnectStateInterface) {
        stateListener = listener
    }

    fun connect(did: String?) { TODO() }
    fun setNewIpc(ipc: Ipc) { TODO() }
    fun dirList(dirPath: String, filterType: String, filterAttr: String, page: Int, size: Int, sub: IpcSubscriber<DirList>) { TODO() }
    fun dirCreate(dirPath: String, dirName: String, sub: IpcSubscriber<Unit>) { TODO() }
    fun dirEdit(dirPath: String, dirName: String, newDirName: String, sub: IpcSubscriber<Unit>) { TODO() }
    fun dirDel(dirPath: String, dirName: String, sub: IpcSubscriber<Unit>) { TODO() }
    fun fileAdd(req: FileAddReq): Int { TODO() }
    fun fileAdd(req: FileAddReq, sub: IpcSubscriber<Int>) { TODO() }
    fun fileEdit(dirPath: String, fileName: String, fileId: Long, sub: IpcSubscriber<Unit>) { TODO() }
    fun fileDel(dirPath: String, fileIds: MutableList<Long>, sub: IpcSubscriber<Unit>) { TODO() }
    fun fileAttrSet(req: AttrSetReq, sub: IpcSubscriber<Unit>) { TODO() }
    fun fileThumList(thumFid: Long, mode: ThumMode, sub: IpcSubscriber<XCThumInfo>) { TODO() }
    fun writeFileData(fileId: Long, offset: Long, channel: Long, buf: ByteArray) { TODO() }
    fun writeFileData(fileId: Long, offset: Long, channel: Long, buf: ByteArray, sub: IpcSubscriber<Unit>) { TODO() }
    fun volumeGet(channel: Int, sub: IpcSubscriber<Int>) { TODO() }
    fun volumeSet(channel: Int, volume: Int, sub: IpcSubscriber<Unit>) { TODO() }
    fun timeGet(channel: Int, sub: IpcSubscriber<XCTimeZone>) { TODO() }
    fun timeSet(channel: Int, dst: Boolean, nowTime: Long, timezone: String, zoneOffset: Int) { TODO() }
    fun eventRecordGet(channel: Int, sub: IpcSubscriber<Int>) { TODO() }
    fun eventRecordSet(channel: Int, status: Int, sub: IpcSubscriber<Unit>) { TODO() }
    fun timedcruiseGet(channel: Int, sub: IpcSubscriber<XCTimedcruise>) { TODO() }
    fun timedcruiseSet(timedcruise: XCTimedcruise, sub: IpcSubscriber<Unit>) { TODO() }
    fun getNetworkInfo(channel: Int, sub: IpcSubscriber<XCNetWorkInfo>) { TODO() }
    fun secretGet(channel: Int, sub: IpcSubscriber<Int>) { TODO() }
    fun reboot(channel: Int, sub: IpcSubscriber<Unit>) { TODO() }
    fun reset(channel: Int, sub: IpcSubscriber<Unit>) { TODO() }
    fun storageInfo(channel: Int, sub: IpcSubscriber<XCStorageInfo>) { TODO() }
    fun storageFormat(channel: Int, sub: IpcSubscriber<Unit>) { TODO() }
    fun execIOTCMD(req: String, sub: IpcSubscriber<String>) { TODO() }
}

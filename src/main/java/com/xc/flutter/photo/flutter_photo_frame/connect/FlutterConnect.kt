/*
 * Bridges Flutter to IPC devices. onMethodCall turns each call's arguments into a map and requires
 * a device id for most methods. It then hands the call to the Ipc that ConnectPool returns for
 * that id, and an IpcSubscriber's onNext or onError answers the Flutter Result. Progress without a
 * single reply, such as storage-format rate, is pushed through the event channel's sink, which
 * exists only after Flutter starts listening. initChannel must run before any call, since it
 * registers both channels and creates the Gson used for every JSON reply. The one shared instance
 * also keeps the batch upload task and the crash-reporter flag between calls.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log

import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.xc.august.ipc.Ipc
import com.xc.august.ipc.IpcConfigHelper
import com.xc.august.ipc.bean.AttrSetReq
import com.xc.august.ipc.bean.DirList
import com.xc.august.ipc.bean.FileAddReq
import com.xc.august.ipc.bean.XCNetWorkInfo
import com.xc.august.ipc.bean.XCStorageFormatRateInterface
import com.xc.august.ipc.bean.XCStorageInfo
import com.xc.august.ipc.bean.XCThumInfo
import com.xc.august.ipc.bean.XCTimeZone
import com.xc.august.ipc.bean.XCTimedcruise
import com.xc.august.ipc.util.IpcSubscriber
import com.xc.august.ipc.util.ThumMode
import com.xc.flutter.photo.flutter_photo_frame.XCApplication
import com.xc.flutter.photo.flutter_photo_frame.tool.NetworkUtils

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.TimeZone

import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

/**
 * Used as a process-wide singleton through INSTANCE; connect and closeConnect register and
 * unregister that same instance with ConnectPool, so every field here is shared by all devices and
 * all calls.
 */
class FlutterConnect : MethodCallHandler {

    companion object {
        /**
         * Built on first access under a lock, so threads racing on that first access all get the
         * same object.
         */
        val INSTANCE : FlutterConnect by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FlutterConnect()
        }
    }

    /**
     * Guards initCrashReport so the crash reporter is set up at most once per process; later calls
     * only answer true.
     */
    private var crashReportInit : Boolean = false

    /**
     * Assigned in onListen and null until Flutter subscribes; storageFormat's rate events go
     * through a safe call, so a rate reported before that is dropped.
     */
    internal var eventSink : EventChannel.EventSink? = null
    /**
     * lateinit: initChannel must run before any method that encodes or decodes JSON, otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var gson : Gson
    /**
     * At most one batch upload is held at a time; uploadFile reuses it and stopUpload stops and
     * clears it.
     */
    internal var uploadTask : FileUploadTask? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * first INSTANCE access must happen on a thread that has a looper.
     */
    internal var handler = Handler()

    fun initChannel(messenger: BinaryMessenger) {
        // Channel names must match the Dart side exactly; setting this object as handler routes
        // every method call to onMethodCall.
        MethodChannel(messenger, "libxc_avsdk_channel").setMethodCallHandler(this)
        EventChannel(messenger, "libxc_avsdk_event_channel").setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // Each new listen replaces the sink; onCancel leaves the old one in place.
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
            }

        })
        gson = Gson()
    }

    internal fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Uses the per-type network lookup; false when there is no Wi-Fi entry, true only when
        // that network reports connected.
        return if (networkInfo != null) networkInfo.isConnected else false
    }

    /**
     * 时间（转换问题）
     */
    private fun unitFormat(num: Int): String {
        // Pads a single digit with a leading zero, e.g. 7 becomes "07"; values of 10 and above are
        // printed as they are.
        return if (num in 0..9) {
            "0$num"
        } else {
            "" + num
        }
    }

    /**
     * 秒 转换成时分秒
     * @param time 秒
     */
    internal fun convertSecondsToTime(time: Int) : String {
        var timeStr = ""
        var hour: Int
        var minute: Int
        var second: Int
        // Zero or negative input gives the short "00:00", while any positive input gives three
        // fields, so callers must handle both lengths.
        if (time <= 0)
            return "00:00"
        else {
            // Below one hour the hour field is fixed at 00: 125 seconds gives minute 2 and second
            // 5, so "00:02:05".
            minute = time / 60
            if (minute < 60) {
                second = time % 60
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second)
            } else {
                // Example: 3725 seconds gives 62 minutes, hour 1, minute 2 and second 3725 - 3600
                // - 120 = 5, so "01:02:05".
                hour = minute / 60
                // From 100 hours (360000 seconds) up, the text is capped at "99:59:59" so the hour
                // field stays two digits.
                if (hour > 99)
                    return "99:59:59"
                minute = minute % 60
                // Taking the remainder by subtraction gives the same value as time % 60.
                second = time - hour * 3600 - minute * 60
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second)
            }
        }
        return timeStr
    }

    /**
     * Called on the platform thread for each Flutter call; each branch must answer result once,
     * either directly or later from a device callback or task.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        val method = call.method
        // Arguments that are not a map, including null, become an empty map, so lookups below
        // return null instead of failing.
        val argMap : Map<*, *> = when (call.arguments) {
            is Map<*, *> -> call.arguments as Map<*, *>
            else ->  hashMapOf<String, Any>()
        }

        when (method) {
            "connect" -> {
                // The run block sends the "null did" error and returns from onMethodCall, so no
                // device call is made without an id; the same guard opens most branches below.
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                connect(did, result)
            }
            "closeConnect" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                closeConnect(did, result)
            }
            "dirList" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                // dirPath is required; a missing key makes !! throw before any device call is
                // made.
                val dirPath = argMap["dirPath"]!!.toString() //目录
                // Defaults used when page or pageSize is absent: first page, ten entries, type
                // filter "[4,5]" and attribute filter "[0,1]".
                var page = 0
                var pageSize = 10
                var filterType = "[4,5]"
                var filterAttr = "[0,1]"
                // Paging values are read only when both page and pageSize are present, and
                // filterType is then expected as well.
                if (argMap["page"]?.toString() != null && argMap["pageSize"]?.toString() != null) {
                    var haveError = false
                    // A failure keeps whatever was already assigned: a valid page with a
                    // non-numeric pageSize keeps the new page but pageSize 10 and the default
                    // filterType.
                    try {
                        page = argMap["page"]!!.toString().toInt()
                        pageSize = argMap["pageSize"]!!.toString().toInt()
                        filterType = argMap["filterType"]!!.toString()
                    } catch (e : Exception) {
                        haveError = true
                        e.printStackTrace()
                    }

                    // filterAttr is read only when the three values above succeeded; its own
                    // failure just keeps "[0,1]".
                    if (!haveError) {
                        try {
                            filterAttr = argMap["filterAttr"]!!.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                dirList(did, dirPath, page, pageSize, filterType, filterAttr, result)
            }
            "dirCreate" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val dirPath = argMap["dirPath"]!!.toString() //目录
                val dirName = argMap["dirName"]!!.toString() //目录
                dirCreate(did, dirPath, dirName, result)
            }
            "dirEdit" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val dirPath = argMap["dirPath"]!!.toString() //目录
                val dirName = argMap["dirName"]!!.toString() //目录
                val newDirName = argMap["newDirName"]!!.toString() //目录
                dirEdit(did, dirPath, dirName, newDirName, result)
            }
            "dirDel" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val dirPath = argMap["dirPath"]!!.toString() //目录
                val dirName = argMap["dirName"]!!.toString() //目录
                dirDel(did, dirPath, dirName, result)
            }
            "reboot" -> { //重启设备
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                reboot(did, result)
            }
            "secretGet" -> { //获取设备密匙生成状态
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                secretGet(result, did)
            }
            "reset" -> { //恢复出厂设置
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                reset(did, result)
            }
            "volumeGet" -> { //获取音量
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                volumeGet(did, result)
            }
            "volumeSet" -> { //设置音量
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                // toString().toInt() accepts a Dart int or a numeric string; a missing volume
                // throws before the device call.
                val volume = argMap["volume"]!!.toString().toInt()
                volumeSet(did, volume, result)
            }
            "fileAdd" -> { //添加文件
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val reqJson = argMap["reqJson"]!!.toString()
                fileAdd(did, reqJson, result)
            }
            "uploadFile" -> { //文件批量上传
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val reqJson = argMap["reqJson"]!!.toString()
                uploadFile(did, reqJson, result)
            }
            "stopUploadFile" -> { //停止批量上传
                // Only the presence of did is checked; stopUpload ignores it and stops whichever
                // upload task is held.
                if (argMap["did"]?.toString() == null) {
                    nullDidError(result)
                    return
                }
                // Answers true at once, whether or not a task was running.
                stopUpload()
                result.success(true)
            }
            "fileEdit" -> { //编辑文件
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val dirPath = argMap["dirPath"]!!.toString() //目录
                val fileName = argMap["fileName"]!!.toString()
                // Parsing through the text accepts the id whether the codec delivered an Integer
                // or a Long.
                val fileId = argMap["fileId"]!!.toString().toLong()
                fileEdit(did, dirPath, fileName, fileId, result)
            }
            "fileDel" -> { //文件删除
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val dirPath = argMap["dirPath"]!!.toString() //目录
                // Dart's small ids arrive as Integer, larger ones as Long.
                val fileId = (argMap["fileId"] as List<*>).map { it.toString().toLong() }.toMutableList()
                fileDel(did, dirPath, fileId, result)
            }
            "fileAttrSet" -> { //设置文件属性,收藏文件，删除收藏文件
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val reqJson = argMap["reqJson"]!!.toString()
                fileAttrSet(did, reqJson, result)
            }
            "storageInfo" -> { //获取当前存储空间信息
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                storageInfo(did, result)
            }
            "storageFormat" -> { //格式化存储设备
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                storageFormat(did, result)
            }
            "getTimeZone" -> { //获取时区信息
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                getTimeZone(did, result)
            }
            "setTimeZone" -> { //设置时区信息
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                // The Ipc is fetched before tz is checked, so an empty tz still asks ConnectPool
                // for the device.
                val ipc = findIpc(did)
                // A missing tz becomes empty and is answered with false, not with an error.
                val tz = argMap["tz"]?.toString() ?: ""
                if (tz.isNotEmpty()) {
                    try {
                        // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad tz is
                        // sent with offset 0 instead of failing.
                        val timeZone = TimeZone.getTimeZone(tz)
                        val calendar = Calendar.getInstance()
                        calendar.timeZone = timeZone
                        // ZONE_OFFSET is the raw offset without daylight saving, in milliseconds;
                        // e.g. +8 hours is 28,800,000 ms, which is sent below as 480 minutes.
                        val offset = calendar.get(Calendar.ZONE_OFFSET)
                        // Daylight saving counts as active when the calendar, at the current
                        // moment in that zone, has a non-zero DST offset.
                        val inDaylightTime = calendar[Calendar.DST_OFFSET] != 0
                        // Sends the current epoch milliseconds, the zone id, the DST flag and the
                        // raw offset converted from milliseconds to minutes.
                        ipc.timeSet(0, inDaylightTime, System.currentTimeMillis(), tz, offset / 1000 / 60)
                        result.success(true)
                    } catch (e : Exception) {
                        callFlutterError(result, e)
                    }
                } else {
                    result.success(false)
                }
            }
            "execIOTCMD" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val req = argMap["req"]!!.toString()
                execIOTCMD(did, req, result)
            }
            "timedcruiseGet" -> {
                if (argMap["did"]?.toString() == null) {
                    nullDidError(result)
                    return
                }
                // did is only checked for presence; timedcruiseGet, timedcruiseSet and
                // getNetWorkInfo use Ipc.INSTANCE, not the device matching did.
                timedcruiseGet(result)
            }
            "timedcruiseSet" -> {
                if (argMap["did"]?.toString() == null) {
                    nullDidError(result)
                    return
                }
                val jsonStr = argMap["reqJson"]!!.toString()
                timedcruiseSet(result, jsonStr)
            }
            "getNetWorkInfo" -> {
                if (argMap["did"]?.toString() == null) {
                    nullDidError(result)
                    return
                }
                getNetWorkInfo(result)
            }
            "saveWithUriPath" -> {
                if (argMap["did"]?.toString() == null) {
                    nullDidError(result)
                    return
                }
                // The cast checks only that the value is a List; the map element type is erased
                // and is not checked until WriteFileTask reads the entries.
                val pathList = argMap["pathList"] as List<Map<String, Any>>
                if (pathList.isNotEmpty()) {
                    val task = WriteFileTask(XCApplication.app)
                    // WriteFileTask reports through ResultCompleteCallback, so this branch sends
                    // no reply itself on the non-empty path.
                    task.completeCallback = ResultCompleteCallback(result)
                    task.startReadWithUriPathList(pathList)
                } else {
                    // An empty list is answered as an error with empty code and details.
                    result.error("", "data is empty", "")
                }
            }
            "initCrashReport" -> { //腾讯 crash
                // This branch and the two after it need no did.
                if (crashReportInit) {
                    result.success(true)
                } else {
                    CrashReport.initCrashReport(XCApplication.app, "YOUR_BUGLY_APP_ID", true)
                    crashReportInit = true
                    result.success(true)
                }
            }
            "initIpc" -> { // 初始化ipc
                // When the IPC layer is already set up, only NAT detection runs again on a
                // background thread, and true is sent without waiting for it.
                if (IpcConfigHelper.INSTANCE.isInit()) {
                    thread {
                        // Detection mode depends on the current Wi-Fi state; the third argument is
                        // true here and false in autoDetectNetwork.
                        NetworkUtils.natDetect(XCApplication.app, isWifiConnected(XCApplication.app), true)
                    }
                    result.success(true)
                } else {
                    try {
                        // InitAction gets this object, the argument map and result on a new
                        // thread, and this branch sends no reply on that path; the catch covers
                        // only a failure to start the thread.
                        thread(block = InitAction(this, argMap, result))
                    } catch (e: Exception) {
                        result.success(false)
                    }
                }
            }
            "releaseIpc" -> {
                Log.e("msg", "releaseIpc")
                // Answers true without checking whether the IPC layer was set up.
                IpcConfigHelper.INSTANCE.release()
                result.success(true)
            }
            "eventRecordGet" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                eventRecordGet(result, did)
            }
            "eventRecordSet" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                // time must arrive as an Int; the direct cast throws for a Long or a string,
                // unlike the toString() parsing used by the other branches.
                eventRecordSet(result, did,  argMap["time"] as Int)
            }
            "writeFileData" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                // Defaults unless both fileid and offset are present: file 0, offset 10 and an
                // empty buffer.
                var fileid = 0L
                var offset = 10L
                var buf : ByteArray = byteArrayOf()
                if (argMap["fileid"]?.toString() != null && argMap["offset"]?.toString() != null) {
                    try {
                        fileid = argMap["fileid"]!!.toString().toLong()
                        offset = argMap["offset"]!!.toString().toLong()
                        // Only a ByteArray, which a Dart Uint8List becomes, is taken as data; any
                        // other value gives an empty buffer.
                        buf = argMap["buf"].run {
                            if (this is ByteArray) {
                                this
                            } else {
                                byteArrayOf()
                            }
                        }
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
                // Even when the values were missing or failed to parse, the write is still sent
                // with whatever defaults remain.
                writeFileData(did, result, fileid, offset, buf)
            }
            "fileThumList" -> {
                val did = argMap["did"]?.toString() ?: run {
                    nullDidError(result)
                    return
                }
                val thumFid = argMap["thumFid"]!!.toString().toLong()
                val modeInt = argMap["mode"]!!.toString().toInt()
                // Any mode matching neither the small nor the middle type selects bigMode, so an
                // unknown value never fails.
                val modeType = if (modeInt == ThumMode.smallMode.type) {
                    ThumMode.smallMode
                } else if (modeInt == ThumMode.middleMode.type) {
                    ThumMode.middleMode
                } else {
                    ThumMode.bigMode
                }
                fileThumList(did, thumFid, modeType, result)
            }
            "cropVideo" -> {
                // Runs on the IO dispatcher in the global scope, not bound to any lifecycle; no
                // did is checked, and cropVideoTask receives the map and result, so this branch
                // sends no reply itself.
                GlobalScope.launch(block = cropVideoTask(this, argMap, result), context = Dispatchers.IO)
            }
            else -> {
                // 未知方法也要求带 did
                if (argMap["did"]?.toString() == null) {
                    nullDidError(result)
                } else {
                    // Only when a did is present does an unknown method get notImplemented.
                    result.notImplemented()
                }
            }
        }
    }

    private fun nullDidError(result: Result) {
        // Code and details are empty; Flutter tells this case apart only by the message "null
        // did".
        result.error("", "null did", "")
    }

    /**
     * 连接
     */
    private fun connect(did : String, result: Result) {
        // Registers this instance with a fresh ConnectStateListener on every connect call, before
        // the connection is started.
        ConnectPool.INSTANCE.registerConn(INSTANCE, ConnectStateListener(this))
        // ConnectSource runs on an IO thread and ConnectResultSubscriber on the main thread, where
        // the Flutter result is answered; BUFFER keeps every emitted item.
        Flowable.create(ConnectSource(did), BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(ConnectResultSubscriber(result))
    }

    /**
     * 关闭链接
     */
    private fun closeConnect(did: String, result: Result) {
        // Unregisters this instance first, then runs the close on an IO thread and answers on the
        // main thread.
        ConnectPool.INSTANCE.unRegisterConn(INSTANCE)
        Flowable.create(CloseConnectSource(did), BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(CloseConnectResultSubscriber(result))
    }

    /**
     * 创建目录
     */
    private fun dirCreate(did: String, dirPath : String, dirName : String, result: Result) {
        // The device helpers below share one pattern: onNext answers true or the returned value,
        // and onError first runs the base IpcSubscriber handler, then sends the Flutter error
        // built by callFlutterError.
        findIpc(did).dirCreate(dirPath, dirName, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 修改目录名称
     */
    private fun dirEdit(did: String, dirPath : String, dirName : String, newDirName : String, result: Result) {
        findIpc(did).dirEdit(dirPath, dirName, newDirName, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取音量
     */
    private fun volumeGet(did : String, result: Result) {
        findIpc(did).volumeGet(0, object : IpcSubscriber<Int>() {
            override fun onNext(t: Int) {
                result.success(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 设置音量
     */
    private fun volumeSet(did : String, volume: Int, result: Result) {
        // volume is passed to the device as given; no range is enforced here.
        findIpc(did).volumeSet(0, volume, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     *
     * 恢复出厂设置
     */
    private fun reset(did: String, result: Result) {
        findIpc(did).reset(0, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     *
     * 重启设备
     */
    private fun reboot(did: String, result: Result) {
        findIpc(did).reboot(0, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }


    /**
     * 删除目录
     */
    private fun dirDel(did: String, dirPath : String, dirName : String, result: Result) {
        findIpc(did).dirDel(dirPath, dirName, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 文件列表查询
     */
    private fun dirList(did: String, dirPath : String, page: Int, size: Int, filterType: String, filterAttr: String, result: Result) {
        findIpc(did).dirList(dirPath, filterType, filterAttr, page, size, object : IpcSubscriber<DirList>() {
            override fun onNext(t: DirList) {
                // The DirList is sent as one JSON string that Dart must decode.
                val jsonStr = gson.toJson(t); //service返回json数据
                result.success(jsonStr) //返回字符串数据
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 添加文件
     */
    private fun fileAdd(did: String, reqJson: String, result: Result) {
        val ipc = findIpc(did)
        // Malformed reqJson throws here, before the device call and outside the subscriber, so no
        // error reply is sent from it.
        val fileAddReq = gson.fromJson(reqJson, FileAddReq::class.java)
        ipc.fileAdd(fileAddReq, object : IpcSubscriber<Int>() {
            override fun onNext(t: Int) {
                result.success(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取设备密匙生成状态
     */
    private fun secretGet(result: Result, did: String) {
        findIpc(did).secretGet(0, object : IpcSubscriber<Int>() {
            override fun onNext(t: Int) {
                // Replies with the raw Int status from the device.
                result.success(t)
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 文件批量上传
     */
    private fun uploadFile(did: String, jsonStr : String, result: Result) {
        try {
            val uriPathList : MutableList<String> = mutableListOf()
            // reqJson must be a JSON array; each element is turned into text, so strings pass
            // unchanged and objects as their JSON text.
            val jsonArray = JSONArray(jsonStr)
            jsonArray.run {
                for (i in 0 until this.length()) {
                    uriPathList.add(this[i].toString())
                }
            }
            Log.e("", "")
            if (uploadTask == null) {
                // 如果没有创建任务，则创建一个新的任务
                uploadTask = FileUploadTask(uriPathList, FlutterConnectUploadCallback(this), did)
            }
            // A held task keeps its first path list and did, so a new list is not used while a
            // task exists; start is called on the held task either way.
            uploadTask!!.start()
            // true means the upload was started, not finished; progress is reported through
            // FlutterConnectUploadCallback.
            result.success(true)
        } catch (e: Exception) {
            callFlutterError(result, e)
        }

    }

    /**
     * 停止批量上传
     */
    private fun stopUpload() {
        if (uploadTask != null) {
            uploadTask!!.stopTask()
            // Clearing the field lets the next uploadFile build a new task with new paths and did.
            uploadTask = null
        }
    }

    /**
     * 编辑文件
     */
    private fun fileEdit(did: String, dirPath: String, fileName: String, fileId: Long, result: Result) {
        findIpc(did).fileEdit(dirPath, fileName, fileId, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 文件删除
     */
    private fun fileDel(did: String, dirPath: String, fileId: MutableList<Long>, result: Result) {
        findIpc(did).fileDel(dirPath, fileId, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 设置文件属性
     */
    private fun fileAttrSet(did: String, reqJson: String, result: Result) {
        val ipc = findIpc(did)
        // Malformed reqJson throws here, before the device call.
        val attrSetReq = gson.fromJson(reqJson, AttrSetReq::class.java)
        ipc.fileAttrSet(attrSetReq, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    private fun fileThumList(did: String, thumFid: Long, mode: ThumMode, result: Result) {
        findIpc(did).fileThumList(thumFid, mode, object : IpcSubscriber<XCThumInfo>() {
            override fun onNext(t: XCThumInfo) {
                // Only the thumbnail body is sent back, not the rest of XCThumInfo.
                result.success(t.thumBody)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }

        })
    }

    /**
     * 执行自定义指令
     */
    private fun execIOTCMD(did: String, req: String, result: Result) {
        findIpc(did).execIOTCMD(req, object : IpcSubscriber<String>() {
            override fun onNext(t: String) {
                result.success(t) //返回字符串数据
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取当前存储空间信息
     */
    private fun storageInfo(did: String, result: Result) {
        findIpc(did).storageInfo(0, object : IpcSubscriber<XCStorageInfo>() {
            override fun onNext(t: XCStorageInfo) {
                result.success(gson.toJson(t))
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }

        })
    }

    /**
     * 格式化存储设备
     */
    private fun storageFormat(did: String, result: Result) {
        // The rate listener lives on the shared IpcConfigHelper and each format call replaces it;
        // each rate goes out as a map with keys event = "storageRate", did and rate.
        IpcConfigHelper.INSTANCE.storageRateListener = object : XCStorageFormatRateInterface {
            override fun rateCallback(did: String, channel: Int, rate: Int) {
                val map = mutableMapOf<String, Any>()
                map["event"] = "storageRate"
                map["did"] = did
                map["rate"] = rate
                eventSink?.run {
                    success(map)
                }
            }
        }

        findIpc(did).storageFormat(0, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                // true is sent when the format call completes, while progress went out through the
                // listener above.
                result.success(true)
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取时区信息
     */
    private fun getTimeZone(did: String, result: Result) {
        findIpc(did).timeGet(0, object : IpcSubscriber<XCTimeZone>() {
            override fun onNext(t: XCTimeZone) {
                // The class is passed explicitly so Gson serialises the fields of XCTimeZone.
                result.success(gson.toJson(t, XCTimeZone::class.java))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取网络信息
     */
    private fun getNetWorkInfo(result: Result) {
        // Uses the shared Ipc.INSTANCE, not a device taken from ConnectPool.
        Ipc.INSTANCE.getNetworkInfo(0, object : IpcSubscriber<XCNetWorkInfo>() {
            override fun onNext(t: XCNetWorkInfo) {
                result.success(gson.toJson(t))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取定时巡航
     */
    private fun timedcruiseGet(result: Result) {
        Ipc.INSTANCE.timedcruiseGet(0, object : IpcSubscriber<XCTimedcruise>() {
            override fun onNext(t: XCTimedcruise) {
               result.success(gson.toJson(t))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 设置定时巡航
     */
    private fun timedcruiseSet(result: Result, jsonStr : String) {
        // Malformed jsonStr throws here, before the device call.
        val timedcruise = gson.fromJson(jsonStr, XCTimedcruise::class.java)
        Ipc.INSTANCE.timedcruiseSet(timedcruise, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 获取事件开关状态
     */
    private fun eventRecordGet(result: Result, did: String) {
        findIpc(did).eventRecordGet(0, object : IpcSubscriber<Int>() {
            override fun onNext(t: Int) {
                result.success(t)
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 设置事件开关状态
     */
    private fun eventRecordSet(result: Result, did: String, status : Int) {
        // status is the value the dispatcher read from the "time" argument.
        findIpc(did).eventRecordSet(0, status, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }

    /**
     * 写文件
     */
    private fun writeFileData(did: String, result: Result, fileid: Long, offset: Long, buf :ByteArray) {
        // offset is 10 unless the dispatcher read one from the arguments.
        findIpc(did).writeFileData(fileid, offset, 0L, buf, object : IpcSubscriber<Unit>() {
            override fun onNext(t: Unit) {
                result.success(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callFlutterError(result, e)
            }
        })
    }


    private fun callFlutterError(result: Result, e: Throwable) {
        // The code is always "-1"; the message comes from errorMessage, and details are the
        // cause's message, or empty when there is no cause.
        result.error("-1", errorMessage(e), e.cause?.localizedMessage ?: "")
    }

    /**
     * When the exception has no localized message, a nil-connection error from the native layer
     * and a Kotlin null-pointer exception both map to "conn_is_nil". Flutter can then check for
     * one fixed text. Any other exception without a message is named by its class.
     */
    internal fun errorMessage(e: Throwable) : String {
        return when {
            e.localizedMessage == null -> {
                when {
                    e.toString() == "go.Universe\$proxyerror: conn is nil" || e.toString() == "kotlin.KotlinNullPointerException" -> {
                        "conn_is_nil"
                    }
                    else -> {
                        // Throwable.toString without a message is just the class name, e.g.
                        // "java.lang.IllegalStateException".
                        e.toString()
                    }
                }
            }
            else -> {
                // A non-null message is used as it is, even when empty.
                e.localizedMessage
            }
        }
    }

    /**
     * 查找ipc设备
     */
    private fun findIpc(did: String) : Ipc {
        // Asks ConnectPool for the did's Ipc on every call; nothing is cached in this class.
        return ConnectPool.INSTANCE.newIpc(did)
    }

    /**
     * 监听网络变化切换不同的nat解析
     */
    fun autoDetectNetwork(application: Application) {
        // Runs on a new thread so the check stays off the caller's thread; any exception is only
        // logged.
        thread {
            try {
                // NAT detection runs only when the helper's autoDetectNetwork() returns true.
                if (IpcConfigHelper.INSTANCE.autoDetectNetwork()) {
                    NetworkUtils.natDetect(application, isWifiConnected(application), false)
                }
            } catch (e: Exception) {
                Log.e("msg", "autoDetectNetwork error: $e")
            }
        }
    }
}

/*
 * Sets up and tears down a device-connection SDK session, forwards the SDK's callbacks to the
 * listeners held by IpcConfigHelper.INSTANCE, and paces streamed audio/video packets back out to a
 * listener. init must run first: it builds the Config that almost every other method delegates to
 * through a null-safe call, so calls made before init do nothing or return empty values. Incoming
 * packets go into two blocking queues that startThread drains on two coroutines in mScope and
 * stopThread empties. The fps setter decides how many video packets must be buffered before
 * playback and how long each video packet is held.
 */
package com.xc.august.ipc

import com.google.gson.Gson
import com.xc.august.ipc.bean.AVPacket
import com.xc.august.ipc.bean.PpiotCmdExec
import com.xc.august.ipc.bean.XCCustom
import com.xc.august.ipc.bean.XCDevWlan
import com.xc.august.ipc.bean.XCPush
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import user.CallAVPacket
import user.CallFilePacket
import user.Config
import user.ConnCache
import user.PPMQClient
import user.User
import user.XCSdkCB

class IpcConfig {
    private var job: Job? = null
    private var audioJob: Job? = null
    private var delayTime: Long = 0


    var config: Config? = null
    var cache: ConnCache? = null
    var ppmq: PPMQClient? = null
    //==============================================================================================
    //初始化
    var initConfig: Boolean = false
    /**
     * True only after init has finished all its steps, and false again once release runs, even
     * though config itself is never set back to null.
     */
    val isInit: Boolean
        get() = config != null && initConfig

    fun init(
        cid: String,  //client_id
        cidkey: String,
        uid: String,  //用户名
        pass: String,  //用户密码
        addr: Array<String>,  //地址
        iotgw: String,  // PPIoTGate Api
        log: Boolean
    ) {
        // Passes sdkCallback, so every SDK event from this config is routed to the overrides
        // below; the same config later feeds the connection cache and the MQ client.
        config = User.newConfig(sdkCallback)
        config?.setUpnp(true)
        config?.setClientID(cid, cidkey)
        config?.setUserPass(uid, pass)
        config?.setAVQueue(false)
        config?.setFmtAvseq(false)
        if (log) {
            // Passes 0xff when logging is requested and 2 otherwise; setLog can change the level
            // later.
            config?.setLog(0xff.toByte(), true)
        } else {
            config?.setLog(2.toByte(), true)
        }
        for (a in addr) {
            config?.addGlbsAddr(a)
        }
        config?.setIotgwAddr(iotgw)
        // Both the cache and the MQ client are built from the config already filled in above, so
        // every setting has to be applied before this point.
        cache = User.newConnCache(config)
        ppmq = User.newMQ(config)
        ppmq?.start()
        cache?.start()
        // Set last, so isInit stays false if any earlier step throws.
        initConfig = true
    }

    //获取wifi SSID 地址
    fun getWifiConfV2(did: String) {
        config?.getWifiConfV2(did)
    }

    fun addDidSlat(did: String, salt: String) {
        config?.addDidSlat(did, salt)
    }

    fun getWifiPassBySSID(did: String) {
        config?.getWifiPassBySSID(did)
    }

    val gson = Gson()
    //云端回调
    val sdkCallback: XCSdkCB = object : XCSdkCB() {
        override fun storageFormatRateCB(did: String, cmd: Int, progress: Int) {
            IpcConfigHelper.INSTANCE.storageRateListener?.rateCallback(did, cmd, progress)
        }

        override fun firewareRateCB(did: String, cmd: Int, progress: Int) {
            IpcConfigHelper.INSTANCE.firmwareRateListener?.rateCallback(did, cmd, progress)
        }

        override fun customerCB(did: String, data: ByteArray) {
            IpcConfigHelper.INSTANCE.customerListener?.customerCallback(did, data)
        }

        // Parses the request JSON into XCCustom and returns the registered listener's reply as
        // JSON; with no listener the SDK gets the literal "{}".
        override fun customerCmdCB(did: String, reqCmd: String): String {
            val custom = gson.fromJson(reqCmd, XCCustom::class.java)
            return if (IpcConfigHelper.INSTANCE.cmdListener != null) {
                val reply = IpcConfigHelper.INSTANCE.cmdListener?.cmdCallback(custom)
                gson.toJson(reply)
            } else
                "{}"
        }

        override fun fileRecvRateCB(did: String, fileId: Long, size: Long) {
            IpcConfigHelper.INSTANCE.fileReceiveListener?.fileReceiveRateCallback(did, fileId, size)
        }

        override fun fileCB(did: String, cp: CallFilePacket) {
            cp.run {
                IpcConfigHelper.INSTANCE.fileListener?.fileCallback(did, fileID, offset, payload)
            }
        }

        // Push commands reach the listener only after being parsed as XCPush; with no listener the
        // parsed value is thrown away.
        override fun ppiotCmdCB(cmd: String) {
            val push = gson.fromJson(cmd, XCPush::class.java)
            IpcConfigHelper.INSTANCE.pushListener?.pushCallback(push)
        }

        // Packets are dropped when playback is not started or the payload is null; nothing is
        // buffered before startThread sets play.
        override fun audioVideoCB(did: String, packet: CallAVPacket) {
            if (play && packet.payload != null) {
                // 1、2 为视频帧，其余进入音频队列
                when (packet.avFormat) {
                    1, 2 -> queue.put(packet)
                    else -> {
                        audioQueue.put(packet)
                    }
                }
            }
        }

        // Same request/reply pattern as customerCmdCB, except the device id is passed on to the
        // listener together with the parsed command.
        override fun connPpiotCmdCB(
            did: String,
            reqJson: String
        ): String {

            val cmd = gson.fromJson(reqJson, PpiotCmdExec::class.java)

            return if (IpcConfigHelper.INSTANCE.connPpiotListener != null) {
                val reply = IpcConfigHelper.INSTANCE.connPpiotListener?.cmdCallback(did, cmd)
                gson.toJson(reply)
            } else
                "{}"
        }

    }

    /**
     * Unlike the other wrappers, this one throws instead of quietly doing nothing when init has
     * not run.
     */
    fun autoDetectNetwork(): Boolean {
        if (config == null) {
            throw NullPointerException("IpcConfig, config is null")
        }
        return config!!.autoDetectNetwork()
    }

    fun getWifiConf(did: String): XCDevWlan {

        // The let runs even on a null result, so a missing config or missing Wi-Fi data gives an
        // XCDevWlan with empty SSID and password.
        return config?.getWifiConf(did).let {
            XCDevWlan(
                it?.ssid ?: "", it?.pass ?: ""
            )
        }
    }

    /**
     * The lookup runs on an IO thread and the single result plus completion are delivered on the
     * Android main thread.
     */
    fun getWifiConf(did: String, sub: DisposableSubscriber<XCDevWlan>) {
        Flowable.create<XCDevWlan>(
            {
                it.onNext(
                    config?.getWifiConf(did).let {
                        XCDevWlan(
                            it?.ssid ?: "", it?.pass ?: ""
                        )
                    }
                )
                it.onComplete()
            },
            BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sub)
    }


    /**
     * SupervisorJob keeps a failure in the video coroutine from cancelling the audio coroutine and
     * the other way round; once cancel() runs, the scope cannot launch anything again.
     */
    val mScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The order matters: the MQ client stops before the config closes its connections and
     * deinitializes.
     */
    fun release() {
        initConfig = false
        ppmq?.stop()
        config?.clearAllSlat()
        config?.closeAll()
        config?.deinit()
        ppmq = null
    }

    fun natDetect(ssid: String, gateway: String, mac: String) {
        User.natDetect(cache, config, ssid, gateway, mac)
    }

    //==============================================================================================
    val queue = LinkedBlockingQueue<CallAVPacket>()
    val audioQueue = LinkedBlockingQueue<CallAVPacket>()
    var play = false
    var playAudio = false
    var seq = 0 //帧序号
    var cacheMinLength: Int = 0
    /**
     * Example: fps = 25 gives cacheMinLength = 25 / 5 = 5 packets and delayTime = 1000 / 25 = 40
     * ms; fps of 0 or less turns off both prebuffering and pacing. Setting the same value again is
     * ignored.
     */
    var fps: Int = 0
        set(f) {
            if (field == f) {
                return
            }
            field = f
            if (field <= 0) {
                cacheMinLength = 0
                delayTime = 0
            } else {
                cacheMinLength = fps / 5
                delayTime = 1000 / fps.toLong()
            }
        }

    /**
     * The play check makes repeated calls harmless; seq is reset but never read in this class.
     */
    fun startThread() {
        if (play)
            return
        play = true
        seq = 0

        job = mScope.launch {
            var start: Long = 0
            while (play && isActive) {
                // Waits until at least cacheMinLength video packets are buffered. Meanwhile
                // playAudio is false, so the audio coroutine polls and throws away audio packets
                // instead of delivering them.
                if (queue.size < cacheMinLength) {
                    playAudio = false
                    delay(10)
                    continue
                }
                playAudio = true
                if (!queue.isEmpty()) {
                    start = System.currentTimeMillis()
                    val p = queue.poll()
                    // Each packet is copied before delivery; a null copy is skipped.
                    AVPacket.copy(p)?.run {
                        IpcConfigHelper.INSTANCE.avListener?.avCallback(this)
                    }
                    // Example at 25 fps: if delivery took 15 ms, the loop waits 40 - 15 = 25 ms.
                    // Once more than 10 packets are queued, the wait is skipped so the backlog
                    // drains at full speed.
                    if (delayTime > 0 && queue.size <= cacheMinLength * 2) { //确保提前已经有缓存, 说明设备端在线
                        val cost = System.currentTimeMillis() - start
                        val delay = Math.max(delayTime - cost, 0L)
                        delay(delay)
                    }
                }
            }
        }

        // Audio is not paced; it is delivered as soon as it arrives, but only while the video loop
        // reports enough buffered video.
        audioJob = mScope.launch {
            while (play && isActive) {
                if (!audioQueue.isEmpty()) {
                    val p = audioQueue.poll()

                    playAudio.let {
                        if (it) {
                            AVPacket.copy(p)?.run {
                                IpcConfigHelper.INSTANCE.avListener?.avCallback(this)
                            }
                        }
                    }
                } else {
                    delay(10)
                }
            }
        }
    }

    fun clearVideoQueue() {
        queue.clear()
    }

    fun clearAudioQueue() {
        audioQueue.clear()
    }

    fun clearQueue() {
        clearVideoQueue()
        clearAudioQueue()
    }

    /**
     * Clearing play first ends both loops; the queues are then emptied so a later startThread does
     * not replay old packets.
     */
    fun stopThread() {
        if (!play)
            return
        play = false
        playAudio=false
        job?.cancel()
        queue.clear()
        audioJob?.cancel()
        audioQueue.clear()
    }

    /**
     * @description 取消协程作用域
     *
     */
    fun cancel() {
        mScope.cancel()
    }

    fun closeAll() {
        config?.closeAll()
    }

    fun closeByDid(did: String) {
        config?.closeByDid(did)
    }

    /**
     * Closes the device's connection on an IO thread and signals completion on the main thread.
     */
    fun closeByDid(did: String, sub: DisposableSubscriber<Unit>) {
        closeByDidAsy(did).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sub)
    }

    fun closeByDidAsy(did: String): Flowable<Unit> {
        // The Flowable is cold: nothing is closed until something subscribes.
        return Flowable.create<Unit>(
            {
                config?.closeByDid(did)
                it.onNext(Unit)
                it.onComplete()
            },
            BackpressureStrategy.BUFFER
        )
    }

    fun setLog(level: Int) {
        config?.setLog(level.toByte(), true)
    }

    fun setLog(level: Int, sub: DisposableSubscriber<Unit>) {
        setLogAsy(level)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sub)
    }

    fun setLogAsy(level: Int): Flowable<Unit> {
        // Like closeByDidAsy, the level is applied only when the Flowable is subscribed.
        return Flowable.create<Unit>(
            {
                config?.setLog(level.toByte(), true)
                it.onNext(Unit)
                it.onComplete()
            }, BackpressureStrategy.BUFFER
        )
    }

    /**
     * Null until init has created a config.
     */
    val ver: String?
        get() = config?.getVer()

    /**
     * @description 清除全球地址
     *
     */
    fun clearGlbAddr() {
        config?.clearGlbsAddr()
    }

    /**
     * Returns false when config is null, and also when getConn throws, because the exception is
     * swallowed.
     */
    fun isConnectByDid(did: String): Boolean {
        var conn: Boolean = false
        try {
            // Connected only when getConn hands back a connection without an exception.
            conn = config?.getConn(did) != null
        } catch (ex: Exception) {
        }
        return conn
    }
}

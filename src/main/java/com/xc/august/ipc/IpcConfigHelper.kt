/*
 * Gives callers one lazily created, shared access point to an IpcConfig that does the device and
 * connection work. init must run first. Until then config is null, and every method but one does
 * nothing or returns a default (false, 0, null or an empty Wi-Fi config); autoDetectNetwork throws
 * instead. closeByDid also has RxJava forms that run the close off the main thread. The class also
 * holds mutable listener slots for command, push, audio/video, file, storage and firmware events.
 */
package com.xc.august.ipc

import com.xc.august.ipc.bean.XCAVInterface
import com.xc.august.ipc.bean.XCCmdConnPpiot
import com.xc.august.ipc.bean.XCCmdInterface
import com.xc.august.ipc.bean.XCCustomerInterface
import com.xc.august.ipc.bean.XCDevWlan
import com.xc.august.ipc.bean.XCFileInterface
import com.xc.august.ipc.bean.XCFileReceiveInterface
import com.xc.august.ipc.bean.XCFirmwareRateInterface
import com.xc.august.ipc.bean.XCPushInterface
import com.xc.august.ipc.bean.XCStorageFormatRateInterface

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

class IpcConfigHelper {

    companion object {
        /**
         * The SYNCHRONIZED lazy mode builds the instance once, even when threads race on first
         * access.
         */
        val INSTANCE: IpcConfigHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { IpcConfigHelper() }
    }

    /**
     * This stays null until init runs; the null-safe calls below depend on that.
     */
    var config: IpcConfig? = null

    fun init(cid:String, cidkey:String, uid:String, pass:String, addr:Array<String>, iotgw:String, log:Boolean){
        // Each call builds a fresh IpcConfig and replaces the previous reference.
        config = IpcConfig()
        config?.init(cid, cidkey, uid, pass, addr, iotgw, log)
    }

    fun isInit():Boolean{
        // Returns false when init has never been called.
        return config?.isInit?: false
    }

    fun release(){
        config?.release()
    }

    fun natDetect(ssid:String, gateway:String, mac:String){
        config?.natDetect(ssid, gateway, mac)
    }

    @Throws(Exception::class)
    fun autoDetectNetwork():Boolean{
        // Unlike the other delegates, this one fails loudly when no config exists.
        if(config == null) throw NullPointerException("IpcConfigHelper, config is null")
        return config!!.autoDetectNetwork()
    }

    @Throws(Exception::class)
    fun getWifiConf(did: String):XCDevWlan{
        // With no config this returns an XCDevWlan built from two empty strings.
        return config?.getWifiConf(did)?: XCDevWlan("", "")
    }

    fun setFps(fps:Int){
        config?.fps = fps
    }

    fun getFps():Int{
        // Returns 0 when there is no config, whatever was passed to setFps earlier.
        return config?.fps?: 0
    }

    fun startThread(){
        config?.startThread()
    }

    fun stopThread(){
        config?.stopThread()
    }

    fun closeAll(){
        config?.closeAll()
    }

    @Throws(Exception::class)
    fun getWifiConfV2(did: String){
        config?.getWifiConfV2(did)
    }

    fun addDidSlat(did: String, slat: String){
        config?.addDidSlat(did, slat)
    }

    @Throws(Exception::class)
    fun getWifiPassBySSID(did: String){
        config?.getWifiPassBySSID(did)
    }

    fun clearVideoQueue(){config?.clearVideoQueue()}

    fun clearAudioQueue(){config?.clearAudioQueue()}

    fun clearQueue(){config?.clearQueue()}

    /**
     * These listener slots are only stored here; no method in this class calls them.
     */
    var cmdListener: XCCmdInterface? = null

    var pushListener: XCPushInterface? = null

    var connPpiotListener: XCCmdConnPpiot? = null

    var customerListener: XCCustomerInterface? = null

    var avListener: XCAVInterface? = null

    var fileListener: XCFileInterface? = null

    var fileReceiveListener: XCFileReceiveInterface? = null

    var storageRateListener: XCStorageFormatRateInterface? = null

    var firmwareRateListener: XCFirmwareRateInterface? = null

    @Throws(Exception::class)
    fun closeByDid(did:String){
        config?.closeByDid(did)
    }

    /**
     * Runs the close on an I/O thread and delivers the result to sub on the Android main thread.
     */
    fun closeByDid(did: String, sub: DisposableSubscriber<Unit>){
        closeByDidAsy(did).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sub)
    }

    fun closeByDidAsy(did: String):Flowable<Unit>{
        // Emits one Unit after the close call. An exception from closeByDid reaches subscribers as
        // an error, because Flowable.create routes throws to onError.
        return Flowable.create(FlowableOnSubscribe<Unit> {
            config?.closeByDid(did)
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    @Throws(Exception::class)
    fun setLog(level:Int){
        config?.setLog(level)
    }

    fun getVer():String?{
        // Returns null when there is no config.
        return config?.ver
    }

    fun clearGlbAddr(){
        config?.clearGlbAddr()
    }

    fun isConnectByDid(did:String):Boolean{
        var isConnect = false
        // Any exception counts as not connected, and so does a missing config.
        try {
            isConnect = config?.isConnectByDid(did) ?: false
        }catch (e:Exception){

        }
        return isConnect
    }

    fun cancel(){
        config?.cancel()
    }

}

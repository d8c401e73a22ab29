/*
 * Wraps a WifiAP handle and the static User calls to find a device by UDP broadcast, read the
 * Wi-Fi networks it sees and push network and time settings to it. Gson turns the JSON strings
 * that come back into XCDevice and XCWifiList beans. Most operations come in three forms: a
 * blocking call, an ...Asy method that wraps the work in a Flowable, and an overload taking a
 * DisposableSubscriber that runs that Flowable on the io scheduler and delivers on the Android
 * main thread. The wifiAP field is shared by all methods: initWifiAp creates it, addWifiApUri
 * gives it a target, the get and set calls use it, and closeWifiAp releases it and sets it to
 * null.
 */
package com.xc.august.ipc

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xc.august.ipc.bean.XCDevice
import com.xc.august.ipc.bean.XCWifiList
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import user.User
import user.WifiAP

class IpcAp {
    /**
     * Null until initWifiAp or initWifiApAsy runs, and null again after closeWifiAp; methods read
     * it with ?. (skipped when null) or !! (throws when null).
     */
    var wifiAP: WifiAP? = null
    val gson = Gson()

    fun initWifiAp(){
        wifiAP = WifiAP()
    }
    fun initWifiAp(sub : DisposableSubscriber<Unit>){
        // Nothing runs until subscribe: WifiAP is built on an io thread and the subscriber gets
        // onNext on the main thread.
        initWifiApAsy().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    /**
     * Each ...Asy method puts its work inside Flowable.create, so nothing runs until subscription,
     * and an exception thrown inside the lambda reaches the subscriber through onError.
     */
    fun initWifiApAsy(): Flowable<Unit> {
        return Flowable.create( { it ->
            wifiAP = WifiAP()
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    fun addWifiApUri(did : String , ipaddr : String , port : Int){

        wifiAP?.setURI("udp://$ipaddr:$port")
    }

    fun addWifiApUri(did : String , ipaddr : String , port : Int,sub : DisposableSubscriber<Unit>){
        addWifiApUriAsy(did,ipaddr,port).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    fun addWifiApUriAsy(did : String , ipaddr : String , port : Int): Flowable<Unit> {
        return Flowable.create( { it ->
            wifiAP?.setURI("udp://$ipaddr:$port")
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    fun closeWifiAp(){
        wifiAP?.close()
        wifiAP = null
    }
    fun closeWifiAp(sub : DisposableSubscriber<Unit>){
        closeWifiApAsy().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    fun closeWifiApAsy(): Flowable<Unit> {
        return Flowable.create( { it ->
            wifiAP?.close()
            wifiAP = null
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    fun wifiAPSet(channel : Int , ssid : String , pwd : String){
        wifiAP?.wifiSet(channel, ssid, pwd)
    }
    fun wifiAPSet(channel : Int , ssid : String , pwd : String, sub: DisposableSubscriber<Unit>) {
        wifiAPSetAsy(channel,ssid,pwd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    fun wifiAPSetAsy(channel : Int , ssid : String , pwd :String): Flowable<Unit> {
        return Flowable.create( { it ->
            wifiAP!!.wifiSet(channel, ssid, pwd)
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    fun discovery(did : String? = null,classCode : String? = null):MutableList<XCDevice> {
        val devices = if (classCode.isNullOrEmpty()){
            wifiAP?.discovery("255.255.255.255", 20190, 5000)
        }else{
            wifiAP?.discoveryAdv("255.255.255.255",did?:"",classCode , 20190, 5000)
        }

        // The result is a JSON array string parsed into XCDevice beans; the anonymous TypeToken
        // subclass keeps the generic element type that a plain class literal would lose.
        return gson.fromJson<MutableList<XCDevice>>(devices,
            object : TypeToken<MutableList<XCDevice>>() {

            }.type)
    }
    fun linklemoSetwifi(ipaddr: String,port: Long,timeoutMS: Long,ssid: String,pass: String,vcode: String,timeZone: String, nowms: Long, offset: Long, dst: Boolean){
        // Goes straight through the static User function and does not touch the wifiAP field, so
        // it works without initWifiAp.
        User.linklemoSetwifi(ipaddr,port,timeoutMS,ssid,pass,vcode,timeZone,nowms,offset,dst)
    }
    fun linklemoGetwifilist(ipaddr: String,port: Long,timeoutMS: Long): MutableList<XCWifiList.XCWifi> {
        Log.e("msg","linklemoGetwifilist start" )
        val wifilist = User.linklemoGetwifilist(ipaddr,port,timeoutMS)
        Log.e("msg","wifiList   $wifilist" )
        return gson.fromJson<MutableList<XCWifiList.XCWifi>>(wifilist,
            object : TypeToken<MutableList<XCWifiList.XCWifi>>() {

            }.type)
    }

    fun discovery(sub : DisposableSubscriber<List<XCDevice>>){
        discoveryAsy().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    fun discoveryAsy(): Flowable<List<XCDevice>> {
        return Flowable.create( { it ->
            val devices = wifiAP!!.discovery("255.255.255.255", 20190, 5000)
            it.onNext(gson.fromJson<MutableList<XCDevice>>(devices,
                object : TypeToken<MutableList<XCDevice>>() {

                }.type))


        }, BackpressureStrategy.BUFFER)
    }

    fun wifiAPGet(channel : Int):XCWifiList {
        val wifis =wifiAP?.wifiAPGet(channel)
        // Parsed as a single XCWifiList object, not as an array like the discovery results.
        return gson.fromJson(wifis,XCWifiList::class.java)
    }
    fun wifiAPGet(channel : Int,sub : DisposableSubscriber<XCWifiList>){
        wifiAPGetAsy(channel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    fun wifiAPGetAsy(channel : Int): Flowable<XCWifiList> {
        return Flowable.create( { it ->
            val wifis =wifiAP?.wifiAPGet(channel)
            it.onNext(gson.fromJson(wifis,XCWifiList::class.java))

        }, BackpressureStrategy.BUFFER)
    }
    fun timeSet(channel : Int , dst : Boolean,now_time : Long, timezone : String , zoneOffset : Int){
        wifiAP?.timeSet(channel, dst, now_time, timezone, zoneOffset)
    }
    fun timeSet(channel : Int , dst : Boolean,now_time : Long, timezone : String , zoneOffset : Int,sub : DisposableSubscriber<Unit>){
        timeSetAsy(channel, dst, now_time, timezone, zoneOffset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    fun timeSetAsy(channel : Int , dst : Boolean,now_time : Long, timezone :String, zoneOffset : Int): Flowable<Unit> {
        return Flowable.create( { it ->
            wifiAP!!.timeSet(channel, dst, now_time, timezone, zoneOffset)
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    fun apSet(channel : Int , ssid : String , pwd :String,dst : Boolean,now_time : Long,timezone: String,zoneOffset : Int){
        // Runs the time settings, then the Wi-Fi settings, then closes wifiAP, so a later call on
        // this instance needs initWifiAp first. These are the ?. forms, so with no wifiAP all
        // three steps do nothing.
        timeSet(channel,dst,now_time,timezone,zoneOffset)
        wifiAPSet(channel,ssid,pwd)
        closeWifiAp()
    }

    fun apSet(channel : Int , ssid : String , pwd :String,dst : Boolean,now_time : Long,timezone: String,zoneOffset : Int,sub : DisposableSubscriber<Unit>){
        apSetAsy(channel,ssid,pwd,dst,now_time,timezone,zoneOffset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }
    fun apSetAsy(channel : Int , ssid : String , pwd :String,dst : Boolean,now_time : Long,timezone: String,zoneOffset : Int): Flowable<Unit> {
        return Flowable.create( { it ->
            timeSet(channel,dst,now_time,timezone,zoneOffset)
            wifiAPSet(channel,ssid,pwd)
            closeWifiAp()
            it.onNext(Unit)
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Suspends rather than blocks. It creates a new WifiAP, waits 3000 ms and discovers. If the
     * count is not exactly one, it waits 1000 ms and tries once more. With one device, it points
     * wifiAP at that device and reads channel 0, retrying once after 1000 ms when wifis is null or
     * empty.
     */
    suspend fun apGet():XCWifiList{
        initWifiAp()
        kotlinx.coroutines.delay(3000)
        var devices = discovery()
        if(devices.size != 1){
            kotlinx.coroutines.delay(1000)
            devices = discovery()
        }
        // Zero devices and two or more devices both end here; for example, two devices found on
        // both tries throws.
        if(devices.size != 1){
                throw Exception("请连接设备Wi-Fi")
        }else{
            addWifiApUri(devices[0].did,devices[0].ipaddr,devices[0].lis_port)
            var data =  wifiAPGet(0)
            if(data.wifis.isNullOrEmpty()){
                kotlinx.coroutines.delay(1000)
                data =  wifiAPGet(0)
            }
            return data
        }
    }


    // Finds the device with the given did and makes it join the "XC-HW2" network if it sees it
    suspend fun linklemoApGet(did :String? = null,classCode : String? = null){
        // A fresh WifiAP is used here rather than the shared wifiAP field, and closed once
        // discovery is done.
        val ap = WifiAP()
        kotlinx.coroutines.delay(1000)
        // As in discovery(): a null or empty classCode uses plain discovery, otherwise
        // discoveryAdv with a null did sent as "".
        var devices = if (classCode.isNullOrEmpty()){
            ap.discovery("255.255.255.255", 20190, 5000)
        }else{
            ap.discoveryAdv("255.255.255.255",did?:"",classCode , 20190, 5000)
        }
        // Closed before parsing; the per-device calls below go through User and need no WifiAP.
        ap.close()
        Log.e("msg","devices   $devices" )
        val ret: List<XCDevice> = gson.fromJson<MutableList<XCDevice>>(devices, object : TypeToken<MutableList<XCDevice>>() {
    
                    }.type)
        for (device: XCDevice in ret) {
            // With a null did, only devices whose did is also null match.
            if(device.did == did){
                val wifilist= linklemoGetwifilist(device.ipaddr,device.lis_port.toLong(),5000)
                wifilist.forEach {
                    if(it.ssid == "XC-HW2"){
                        // Called once for each list entry with that ssid, so duplicate entries
                        // send the settings again.
                        linklemoSetwifi(device.ipaddr,device.lis_port.toLong(),5000,it.ssid,"<wifi-password>","","Asia/Shanghai",System.currentTimeMillis(),48000, true)
                    }
                }

            }
        }
    }

    fun apGet(sub : DisposableSubscriber<XCWifiList>){
        apGetAsy().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sub)

    }

    /**
     * A blocking take on apGet using Thread.sleep: 2000 ms initial wait, with retries triggered by
     * exceptions rather than by device count. A device flagged iot_device is read through the User
     * list call and wrapped as XCWifiList(1, list); any other is read through wifiAP channel 0.
     * The chosen device is stored in the result's iot_device before onNext and onComplete.
     */
    fun apGetAsy(): Flowable<XCWifiList> {
        return Flowable.create( { it ->
            initWifiAp()
            Thread.sleep(2000)
            val devices = try {
                 discovery()
            }catch (e:Exception){
                Thread.sleep(1000)
                // A second failure is not caught and reaches the subscriber as onError.
                discovery()
            }
            if(devices.size != 1){
                // A wrong device count is reported through onError rather than thrown, and no
                // onNext follows.
                it.onError(Exception("请连接设备Wi-Fi"))
            }else {
                var data:XCWifiList = if (devices[0].iot_device){
                        val list = linklemoGetwifilist(devices[0].ipaddr,devices[0].lis_port.toLong(),5000)
                        XCWifiList(1,list)
                }else {
                    addWifiApUri(devices[0].did, devices[0].ipaddr, devices[0].lis_port)
                     try {
                        wifiAPGet(0)
                    } catch (e:Exception){
                        Thread.sleep(1000)
                         wifiAPGet(0)
                    }
                }
                data.iot_device = devices[0]
                    it?.onNext(data)
                    it?.onComplete()
            }

        }, BackpressureStrategy.BUFFER)
    }

    companion object {
        /**
         * One instance is created on first access under a lock, so all users of INSTANCE share its
         * wifiAP field.
         */
        val INSTANCE :IpcAp by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { IpcAp() }

    }
}

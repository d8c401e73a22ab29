/*
 * Gathers the current network's identity and passes it to IpcConfigHelper for NAT detection. It
 * then sets ConnectPool's natDetect_flag and, if asked, posts a sticky NatDetect event. For Wi-Fi
 * it sends the SSID, the DHCP gateway and a device MAC address. The MAC comes from WifiInfo when
 * checkMacAddress accepts it, and from the wlan0 hardware address otherwise. Other networks send
 * empty strings, and nothing runs until IpcConfigHelper reports that it is initialized.
 */
package com.xc.flutter.photo.flutter_photo_frame.tool

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Log
import com.xc.august.ipc.IpcConfigHelper
import com.xc.flutter.photo.flutter_photo_frame.connect.ConnectPool
import com.xc.flutter.photo.flutter_photo_frame.event.NatDetect
import java.net.NetworkInterface
import org.greenrobot.eventbus.EventBus

object NetworkUtils {

    var conn = false

    /**
     * 检验mac地址
     */
    private fun checkMacAddress(mac:String?):Boolean{
        // Null, empty and the two fixed addresses below are all rejected, which sends
        // getMacAddress to the wlan0 fallback.
        if(mac==null || mac.isEmpty()){
            return false
        }
        if(mac == "02:00:00:00:00:02"){
            return false
        }
        if(mac == "02:00:00:00:00:00"){
            return false
        }
        return true
    }

    /**
     * 获取设备MAC地址
     */
    fun getMacAddress(info: WifiInfo?):String{
        // Stays empty when info is null, when wlan0 is not found, or when any lookup step throws,
        // so callers get an empty string rather than null.
        var macAddress:String?= ""
        if(info!=null){
            //wifi 网络
            try {
                val mac: String = info.macAddress
                if(checkMacAddress(mac)){
                    macAddress=mac
                }else{
                    val buffer = StringBuffer()
                    val by_name = NetworkInterface.getByName("wlan0")
                    if (by_name != null) {
                        val address_bytes = by_name.getHardwareAddress()
                        for (b in address_bytes.indices) {
                            // Each byte becomes two uppercase hex digits plus a colon, and the
                            // trailing colon is dropped next, so six bytes give a 17-character
                            // string such as 0A:1B:2C:3D:4E:5F.
                            buffer.append(String.format("%02X:", address_bytes[b]))
                        }
                        if (buffer.isNotEmpty()) {
                            buffer.deleteCharAt(buffer.length - 1)
                        }
                        macAddress=buffer.toString()
                    }
                }
            } catch (e: Exception) {
            }
        }
        Log.e("msg", "mac address ----> $macAddress")
        return macAddress!!
    }

    fun natDetect(context: Context, wifi:Boolean, bus:Boolean =false){
        // Before initialization, nothing is sent, and the flag and the event are left untouched.
        if(!IpcConfigHelper.INSTANCE.isInit()){
            return
        }
        
        if(wifi){
            val wifiMgr = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            Log.e("msg","natDetect invoke   start wifi ")
            Log.e("msg", "ip = " + Formatter.formatIpAddress(wifiMgr.dhcpInfo.ipAddress))
            Log.e("msg", "mask = " + Formatter.formatIpAddress(wifiMgr.dhcpInfo.netmask))
            // The gateway integer from DHCP is formatted as dotted IPv4 text before it is passed.
            IpcConfigHelper.INSTANCE.natDetect(wifiMgr.connectionInfo.ssid, Formatter.formatIpAddress(wifiMgr.dhcpInfo.gateway), NetworkUtils.getMacAddress(wifiMgr.connectionInfo) )
            ConnectPool.INSTANCE.natDetect_flag = true
            Log.e("msg","natDetect invoke   end wifi ")
            if(bus){
                // Posting it sticky keeps the latest NatDetect, so subscribers that register later
                // still receive it.
                EventBus.getDefault().postSticky(NatDetect())
            }
        }else{
            Log.e("msg","natDetect invoke   start 4g ")
            // Non-Wi-Fi networks pass an empty SSID, gateway and MAC.
            IpcConfigHelper.INSTANCE.natDetect("", "", "")
            Log.e("msg","natDetect invoke   end 4g ")
            ConnectPool.INSTANCE.natDetect_flag = true
            if(bus){
                EventBus.getDefault().postSticky(NatDetect())
            }
        }
    }
}

/*
 * Holds a support value and an optional list of Wi-Fi entries, each an ssid with qos.
 */
package com.xc.august.ipc.bean

import java.io.Serializable

class XCWifiList(var support:Int, var wifis: List<XCWifi>? = null){
    /**
     * Set after construction and left out of toString; unlike XCWifi, this outer class is not
     * Serializable.
     */
    var iot_device: XCDevice? = null

    override fun toString(): String {
        return "XCWifiList(support=$support, wifis=$wifis)"
    }
    class XCWifi(
            var ssid:String,
            var qos:Int):Serializable{
        override fun toString(): String {
            return "XCWifi(ssid='$ssid', qos=$qos)"
        }
    }
}

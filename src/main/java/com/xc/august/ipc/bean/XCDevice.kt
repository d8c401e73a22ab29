/*
 * Data class of one device's did, ipaddr, netmask, lis_port and other fields; Serializable, with
 * only String, Int and Boolean properties.
 */
package com.xc.august.ipc.bean

import java.io.Serializable

data class XCDevice(
        var did :String,
        var ipaddr :String,
        var netmask :String,
        var lis_port :Int,
        var sdk_ver :String,
        var mode :Int,
        var iot_device :Boolean,
        var lsign :String,
        var skill :String
): Serializable

/*
 * Gson target for Ipc.getNetworkInfo; keys missing from the JSON keep these defaults.
 */
package com.xc.august.ipc.bean

class XCNetWorkInfo(var ssid: String = "", var ip: String = "", var mac: String = "", var signal: Int = 0)

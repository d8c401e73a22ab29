/*
 * Holds an SSID and a password; as a data class, it compares by value.
 */
package com.xc.august.ipc.bean

data class XCDevWlan(var ssid: String, var pass: String)

/*
 * Holds a did, an integer type and a message text.
 */
package com.xc.august.ipc.bean

class XCPush(var did: String = "", var type: Int = 0, var msg: String = "")

/*
 * Pairs an integer command code with optional string data, null by default.
 */
package com.xc.august.ipc.bean

class XCCustom(var cmd: Int = 0, var data: String? = null)

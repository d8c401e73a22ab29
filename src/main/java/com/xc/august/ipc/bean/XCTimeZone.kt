package com.xc.august.ipc.bean

/**
 * zone_offset in minutes; now_time is the device's clock in milliseconds.
 */
class XCTimeZone(var timezone: String = "", var zone_offset: Int = 0, var dst: Boolean = false, var now_time: Long = 0)

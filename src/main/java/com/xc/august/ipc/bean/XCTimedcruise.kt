/*
 * Gson form that timedcruiseGet reads and timedcruiseSet writes, with integer fields only.
 */
package com.xc.august.ipc.bean

class XCTimedcruise(var channel: Int = 0, var enable: Int = 0, var interval: Int = 0, var start_time: Int = 0, var end_time: Int = 0)

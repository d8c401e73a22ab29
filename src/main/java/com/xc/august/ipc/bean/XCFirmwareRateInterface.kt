/*
 * Callback that reports an integer rate for one did and channel.
 */
package com.xc.august.ipc.bean

interface XCFirmwareRateInterface {
    fun rateCallback(did: String, channel: Int, rate: Int)
}

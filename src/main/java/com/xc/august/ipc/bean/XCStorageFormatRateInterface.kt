/*
 * Same shape as XCFirmwareRateInterface: a did, a channel and an integer rate.
 */
package com.xc.august.ipc.bean

interface XCStorageFormatRateInterface {
    fun rateCallback(did: String, channel: Int, rate: Int)
}

/*
 * Reports, per did and file id, how many bytes have been received.
 */
package com.xc.august.ipc.bean

interface XCFileReceiveInterface {
    fun fileReceiveRateCallback(did: String, fileId: Long, receivedSize: Long)
}

/*
 * Callback that receives a chunk of a file's bytes at an offset, with its did.
 */
package com.xc.august.ipc.bean

interface XCFileInterface {
    fun fileCallback(did: String, fileId: Long, offset: Long, payload: ByteArray)
}

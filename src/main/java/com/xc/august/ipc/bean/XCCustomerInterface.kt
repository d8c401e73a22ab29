/*
 * Callback that receives raw bytes together with a did.
 */
package com.xc.august.ipc.bean

interface XCCustomerInterface {
    fun customerCallback(did: String, data: ByteArray)
}

/*
 * Callback that is handed one XCPush at a time.
 */
package com.xc.august.ipc.bean

interface XCPushInterface {
    fun pushCallback(push: XCPush)
}

/*
 * Callback that takes an XCCustom and may return another, or null.
 */
package com.xc.august.ipc.bean

interface XCCmdInterface {
    fun cmdCallback(custom: XCCustom): XCCustom?
}

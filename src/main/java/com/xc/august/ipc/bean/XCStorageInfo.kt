package com.xc.august.ipc.bean

/**
 * Sizes in bytes.
 */
class XCStorageInfo(var total: Long = 0, var used: Long = 0, var free: Long = 0)

/*
 * Wraps the raw bytes that Ipc.fileThumList returns; null by default.
 */
package com.xc.august.ipc.bean

class XCThumInfo(var thumBody: ByteArray? = null)

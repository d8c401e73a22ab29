/*
 * Carries an optional render list, null by default rather than empty.
 */
package com.xc.august.ipc.bean

data class XCVideoChanChange(
        var render:List<Int>? = null
)

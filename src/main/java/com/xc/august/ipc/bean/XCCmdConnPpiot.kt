/*
 * Callback given a did and a PpiotCmdExec that returns a PpiotCmdExec or null.
 */
package com.xc.august.ipc.bean

interface XCCmdConnPpiot {
    fun cmdCallback(did: String, cmd: PpiotCmdExec): PpiotCmdExec?
}

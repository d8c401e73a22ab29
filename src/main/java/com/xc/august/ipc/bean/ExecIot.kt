/*
 * Wraps a single PpiotCmdExec under the iot_cmds property.
 */
package com.xc.august.ipc.bean

data class ExecIot(
        val iot_cmds: PpiotCmdExec
)

/*
 * Groups a command array with a device did, sdid, seq, timestamp and ans flag; toString prints the
 * array contents.
 */
package com.xc.august.ipc.bean

class PpiotCmdExec (
        var t:Int,
        var did: String,
        var sdid: String,
        var cmds :Array<BaseCmdExec>,
        var seq:Int,
        var timestamp:Long,
        var ans:Boolean = false){
    override fun toString(): String {
        return "PpiotCmd(t=$t, did='$did', sdid='$sdid', cmds=${cmds.contentToString()}, seq=$seq, timestamp=$timestamp, ans=$ans)"
    }

    companion object{
        /**
         * Wraps one command in a one-element array with t fixed at 0, seq at 1 and the current
         * wall-clock millis; sdid defaults to empty.
         */
        fun createPpiot(cmdExec: BaseCmdExec,did:String, sdid:String = "", ans:Boolean = false):PpiotCmdExec{
            val ppiotCmdExecs = arrayOf(cmdExec)
            return PpiotCmdExec(0,did, sdid, ppiotCmdExecs, 1, System.currentTimeMillis(), ans)
        }
    }
}

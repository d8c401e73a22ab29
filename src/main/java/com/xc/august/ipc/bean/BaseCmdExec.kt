/*
 * Holds one command id with optional integer, string and byte arguments; toString prints array
 * contents, not array references.
 */
package com.xc.august.ipc.bean

class BaseCmdExec(var cid:Int,   // command id
                  var pint: LongArray? = null,
                  var pstr: Array<String>? = null,
                  var bytes: ByteArray? = null){
    override fun toString(): String {
        return "BaseCmd(cid=$cid, pint=${pint?.contentToString()}, pstr=${pstr?.contentToString()}, bytes=${bytes?.contentToString()})"
    }
}

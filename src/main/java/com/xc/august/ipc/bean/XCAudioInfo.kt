/*
 * Audio parameters with render defaulting to 0; toString leaves render out.
 */
package com.xc.august.ipc.bean

class XCAudioInfo(
        var code:Int,
        var codec:Int,
        var rate:Int,
        var bit:Int,
        var track:Int,
        var render:Int = 0
){
    override fun toString(): String {
        return "XCAudioInfo(code=$code, codec=$codec, rate=$rate, bit=$bit, track=$track)"
    }
}

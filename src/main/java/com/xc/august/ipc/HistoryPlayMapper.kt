/*
 * Passes history audio info through unchanged, first setting up the shared Coding decoder.
 */
package com.xc.august.ipc

import com.xc.august.ipc.bean.XCAudioInfo
import com.xc.august.ipc.util.Coding

import io.reactivex.functions.Function

internal object HistoryPlayMapper : Function<XCAudioInfo, XCAudioInfo> {
    override fun apply(t: XCAudioInfo): XCAudioInfo {
        // If track, rate or bit is zero, the decoder is not set up, but the info still passes
        // through.
        if(t.track != 0 && t.rate != 0 && t.bit != 0)
            Coding.INSTANCE.initDecodeHandle(t.rate, t.track, t.bit, t.codec)
        return t
    }

}

/*
 * Passes talkback audio info through unchanged, first setting up the shared Coding encoder.
 */
package com.xc.august.ipc

import com.xc.august.ipc.bean.XCAudioInfo
import com.xc.august.ipc.util.Coding

import io.reactivex.functions.Function

internal object TalkbackPlayMapper : Function<XCAudioInfo, XCAudioInfo> {
    override fun apply(t: XCAudioInfo): XCAudioInfo {
        // If track, rate or bit is zero, the encoder is skipped; unlike the decoder setup, the
        // codec is not passed.
        if(t.track != 0 && t.rate != 0 && t.bit != 0)
            Coding.INSTANCE.initEncodeHandle(t.rate, t.track, t.bit)
        return t
    }

}

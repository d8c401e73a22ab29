/*
 * Maps each Unit pause signal to releasing the shared Coding decoder.
 */
package com.xc.august.ipc

import com.xc.august.ipc.util.Coding

import io.reactivex.functions.Function

internal object HistoryPauseMapper : Function<Unit, Unit> {
    override fun apply(t: Unit) {
        Coding.INSTANCE.releaseDecode()
    }
}

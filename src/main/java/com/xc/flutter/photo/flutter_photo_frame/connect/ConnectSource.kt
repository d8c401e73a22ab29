/*
 * Asks the shared ConnectPool to connect the given did and emits whatever Boolean its callback
 * later delivers.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class ConnectSource(
    private val did: String
) : FlowableOnSubscribe<Boolean> {
    override fun subscribe(it: FlowableEmitter<Boolean>) {
        ConnectPool.INSTANCE.connect(did) { result ->
            it.onNext(result)
        }
    }
}

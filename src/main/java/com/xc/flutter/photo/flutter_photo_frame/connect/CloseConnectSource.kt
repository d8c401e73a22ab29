/*
 * Disconnects the given did through the shared ConnectPool, then emits a single Unit so a
 * subscriber can report completion.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class CloseConnectSource(
    val did: String
) : FlowableOnSubscribe<Unit> {
    override fun subscribe(it: FlowableEmitter<Unit>) {
        ConnectPool.INSTANCE.disConnIpc(did)
        it.onNext(Unit)
    }
}

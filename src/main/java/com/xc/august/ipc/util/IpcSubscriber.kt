package com.xc.august.ipc.util

import io.reactivex.subscribers.DisposableSubscriber

/**
 * A subscriber that needs only onNext; errors and completion are ignored unless overridden.
 */
abstract class IpcSubscriber<T> : DisposableSubscriber<T>() {
    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}

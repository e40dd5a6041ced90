/*
 * Makes results for a Single safe to deliver after its subscriber has gone.
 */
package com.xd.intl.common.utils

import io.reactivex.SingleEmitter

/**
 * A result for a Single whose subscriber may already be gone: dropped then instead of thrown.
 */
fun <T : Any> SingleEmitter<T>.safeOnSuccess(value: T) {
    if (!isDisposed) {
        onSuccess(value)
    }
}

fun <T> SingleEmitter<T>.safeOnError(error: Throwable) {
    // tryOnError returns false when the downstream is already disposed or finished. The error is
    // logged instead of going to the global RxJava error handler.
    if (!tryOnError(error)) {
        XDLogger.w("result after dispose: $error")
    }
}

/*
 * A single-method interface, so Kotlin callers can pass a lambda.
 */
package com.xd.sharing.mix.callback

import com.xd.sharing.mix.base.ShareResult

/**
 * Receives the outcome of a share.
 */
fun interface InternalCallback {
    fun onShareResult(result: ShareResult)
}

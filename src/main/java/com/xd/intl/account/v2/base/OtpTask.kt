/*
 * The one-time-code flow contract: process shows its page on the activity and emits one result or
 * error.
 */
package com.xd.intl.account.v2.base

import android.app.Activity
import io.reactivex.Single

/**
 * A flow run on the one-time-code page: it gives the page's result (a bind result, or the access
 * token of a sign-in), or a LoginException when the user leaves the page.
 */
interface OtpTask<T : Any> {
    fun process(activity: Activity): Single<T>
}

/*
 * Bridges the one-time-code dialog to RxJava: process shows the dialog and completes the Single
 * from its callback, with the result on finish and CancelException on close. Subscribing on the
 * main thread lets the dialog be shown from any caller.
 */
package com.xd.intl.account.v2.domain.otp

import android.app.Activity
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.ui.otp.OtpDialogFragment
import com.xd.intl.account.v2.ui.otp.OtpType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Opens the one-time-code page for [otpType] and gives what it ends with: a BindStatusBean for
 * binding and unbinding, an XDAccessToken for sign-in.
 */
class OtpLoginImpl<T : Any>(private val otpType: OtpType) : OtpTask<T> {

    /**
     * The cast to T is unchecked under erasure, so a result of another type fails only where the
     * caller uses it as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun process(activity: Activity): Single<T> = Single.create<T> { emitter ->
        OtpDialogFragment.newInstance(otpType, object : OtpDialogFragment.OtpResultCallback {
            override fun onResult(result: Any) {
                // Checked so nothing is emitted to a subscriber that has already disposed.
                if (!emitter.isDisposed) emitter.onSuccess(result as T)
            }

            override fun onCancel() {
                if (!emitter.isDisposed) emitter.onError(LoginException.CancelException())
            }
        }).show(activity.fragmentManager, OtpDialogFragment.TAG)
    }.subscribeOn(AndroidSchedulers.mainThread())
}

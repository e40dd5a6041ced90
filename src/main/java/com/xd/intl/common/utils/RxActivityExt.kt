/*
 * Subscribes a request with io-thread work and main-thread results, adding the loading toast when
 * asked and an activity is present. The listener is wrapped in NetRespObserver.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs a request off the main thread for an activity and answers the listener on the main
 * thread, with the loading toast shown while it runs when showLoading is set.
 */
fun <T> runWithActivity(
    observable: Observable<T>,
    activity: Activity?,
    listener: OnNetReqResultListener<T>,
    showLoading: Boolean = false
) {
    // subscribeOn applies closest to the source, so the request runs on io even after the loading
    // transformer adds its own subscribeOn.
    var request = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    // Without an activity there is nowhere to show the toast, so showLoading is ignored.
    if (showLoading && activity != null) {
        request = request.compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
    }
    request.subscribe(NetRespObserver(listener))
}

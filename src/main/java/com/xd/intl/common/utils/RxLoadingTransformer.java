/*
 * Wraps a request so the loading toast shows on subscribe and is dismissed on completion, error or
 * dispose.
 */
package com.xd.intl.common.utils;

import android.app.Activity;

import com.tds.xdg.core.widget.TDSToastManager;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows the loading toast on the activity while a request runs and dismisses it when the request
 * ends, however it ends.
 */
public final class RxLoadingTransformer {

    private RxLoadingTransformer() {
    }

    public static <T> ObservableTransformer<T, T> newAutoLoadingTransformer(final Activity activity) {
        // The subscribeOn after doOnSubscribe makes the toast show on the main thread. doFinally
        // runs once after onComplete, onError or disposal, so the toast never outlives the
        // request.
        return upstream -> upstream
                .doOnSubscribe(disposable -> TDSToastManager.instance().showLoading(activity))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> TDSToastManager.instance().dismiss());
    }
}

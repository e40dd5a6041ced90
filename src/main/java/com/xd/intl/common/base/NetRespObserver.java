/*
 * Subscribes to an Rx request and forwards its outcome to an OnNetReqResultListener; with no
 * listener, results and errors are dropped.
 */
package com.xd.intl.common.base;

import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.utils.NetworkUtils;

import java.io.IOException;

import io.reactivex.observers.DisposableObserver;
import retrofit2.HttpException;

/**
 * Hands a request's value to the listener, or its failure as an XDGError: the server's code and
 * message from an error body, 1029 for no network, 1028 for anything else.
 */
public class NetRespObserver<T> extends DisposableObserver<T> {
    private final OnNetReqResultListener<T> listener;

    public NetRespObserver(OnNetReqResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(T t) {
        if (listener != null) {
            listener.onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (listener == null) {
            return;
        }
        // XDGError is checked first, so an error already built upstream passes through with its
        // own code.
        if (e instanceof XDGError) {
            listener.onFailure(((XDGError) e).getCode(), (XDGError) e);
        } else if (e instanceof HttpException) {
            // NetworkUtils parses the body and calls back with the XDGError; the lambda returns
            // Unit because it implements a Kotlin function type.
            NetworkUtils.INSTANCE.parseResponseErrorBody(((HttpException) e).response(), error -> {
                listener.onFailure(error.getCode(), error);
                return kotlin.Unit.INSTANCE;
            });
        } else if (e instanceof IOException) {
            listener.onFailure(1029, new XDGError(1029, e.getMessage()));
        } else {
            listener.onFailure(1028, new XDGError(1028, e.getMessage()));
        }
    }

    /**
     * Nothing to do here, because the value was already delivered in onNext.
     */
    @Override
    public void onComplete() {
    }
}

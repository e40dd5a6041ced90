/*
 * Adapts RxJava callbacks to two abstract ones, so one object can observe an Observable or a
 * Single. Each value or single result goes to onRequestSuccess. An error is mapped to a
 * NetworkError and passed through NetworkUtils.checkNetworkBlock before onRequestFailure.
 */
package com.xd.intl.common.net;

import com.xd.intl.common.utils.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observes one request and hands on its value, or its failure mapped to a NetworkError.
 */
public abstract class NetworkObserver<T> implements Observer<T>, SingleObserver<T> {

    public abstract void onRequestSuccess(T data);

    public abstract void onRequestFailure(NetworkError networkError);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
        onRequestSuccess(t);
    }

    @Override
    public void onNext(T t) {
        onRequestSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        final NetworkError networkError = NetworkUtils.INSTANCE.throwableMap2NetworkError(e);
        // onRequestFailure runs only inside the callback given to checkNetworkBlock; the Kotlin
        // function type needs Unit returned.
        NetworkUtils.INSTANCE.checkNetworkBlock(networkError, () -> {
            onRequestFailure(networkError);
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onComplete() {
    }
}

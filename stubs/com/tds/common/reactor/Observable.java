// Stand-in for TapTap's reactive library (com.tds.common.reactor.Observable): a source of values that
// hands on to RxJava 2, which does the work.
package com.tds.common.reactor;

import com.tds.common.reactor.functions.Action1;

import io.reactivex.disposables.Disposable;

public class Observable<T> {
    private final io.reactivex.Observable<T> source;

    private Observable(io.reactivex.Observable<T> source) {
        this.source = source;
    }

    public static <T> Observable<T> from(io.reactivex.Observable<T> source) {
        return new Observable<>(source);
    }

    public Disposable subscribe(final Action1<? super T> onNext, final Action1<Throwable> onError) {
        return source.subscribe(onNext::call, onError::call);
    }
}

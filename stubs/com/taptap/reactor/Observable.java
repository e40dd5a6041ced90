// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): the members the project calls, handed on
// to RxJava 2. RxJava 1 lets a stream carry null, RxJava 2 does not, so values travel boxed.
package com.taptap.reactor;

import com.taptap.reactor.functions.Action0;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.schedulers.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public class Observable<T> {

    public interface OnSubscribe<T> extends Action1<Subscriber<? super T>> {
    }

    private static final Object NULL = new Object();

    final io.reactivex.Observable<Object> source;

    protected Observable(io.reactivex.Observable<Object> source) {
        this.source = source;
    }

    protected static Object box(Object value) {
        return value == null ? NULL : value;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T unbox(Object value) {
        return value == NULL ? null : (T) value;
    }

    public static <T> Observable<T> create(final OnSubscribe<T> f) {
        return new Observable<>(io.reactivex.Observable.create(emitter -> {
            Subscriber<T> inner = new Subscriber<T>() {
                @Override
                public void onNext(T t) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(box(t));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    emitter.tryOnError(e);
                }

                @Override
                public void onCompleted() {
                    emitter.onComplete();
                }
            };
            emitter.setCancellable(inner::unsubscribe);
            f.call(inner);
        }));
    }

    public static <T> Observable<T> just(T value) {
        return new Observable<>(io.reactivex.Observable.just(box(value)));
    }

    public static <T> Observable<T> error(Throwable e) {
        return new Observable<>(io.reactivex.Observable.error(e));
    }

    public static <T> Observable<T> from(Iterable<? extends T> items) {
        return new Observable<>(io.reactivex.Observable.fromIterable(items).map(Observable::box));
    }

    public static <T> Observable<T> from(T[] items) {
        return from(Arrays.asList(items));
    }

    public static Observable<Long> interval(long initialDelay, long period, TimeUnit unit) {
        return new Observable<>(io.reactivex.Observable.interval(initialDelay, period, unit).map(Observable::box));
    }

    public final <R> Observable<R> map(final Func1<? super T, ? extends R> f) {
        return new Observable<>(source.map(o -> box(f.call(Observable.<T>unbox(o)))));
    }

    public final <R> Observable<R> flatMap(final Func1<? super T, ? extends Observable<? extends R>> f) {
        return new Observable<>(source.flatMap(o -> f.call(Observable.<T>unbox(o)).source));
    }

    public final Observable<T> filter(final Func1<? super T, Boolean> f) {
        return new Observable<>(source.filter(o -> f.call(Observable.<T>unbox(o))));
    }

    public final Observable<List<T>> toList() {
        return new Observable<>(source.toList().toObservable().map(list -> {
            List<T> values = new ArrayList<>();
            for (Object o : list) {
                values.add(Observable.<T>unbox(o));
            }
            return values;
        }));
    }

    public final Observable<T> delay(long delay, TimeUnit unit) {
        return new Observable<>(source.delay(delay, unit));
    }

    public final Observable<T> doOnSubscribe(final Action0 action) {
        return new Observable<>(source.doOnSubscribe(d -> action.call()));
    }

    public final Observable<T> onErrorResumeNext(final Func1<? super Throwable, ? extends Observable<? extends T>> f) {
        return new Observable<>(source.onErrorResumeNext((Throwable e) -> f.call(e).source));
    }

    public final Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<>(source.subscribeOn(scheduler.rx()));
    }

    public final Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(source.observeOn(scheduler.rx()));
    }

    public final Subscription subscribe(final Action1<? super T> onNext) {
        // RxJava 1 reports a missing error handler with OnErrorNotImplementedException. This stub
        // instead throws a plain RuntimeException that wraps the error.
        return subscribe(onNext, e -> {
            throw new RuntimeException(e);
        });
    }

    public final Subscription subscribe(final Action1<? super T> onNext, final Action1<Throwable> onError) {
        return subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                onError.call(e);
            }

            @Override
            public void onNext(T t) {
                onNext.call(t);
            }
        });
    }

    public final Subscription subscribe(final Subscriber<? super T> subscriber) {
        subscriber.onStart();
        // RxJava 1 wraps such a subscriber in a SafeSubscriber, which turns an exception thrown by
        // onNext into onError. This stub passes values straight on without that guard.
        source.subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public void onSubscribe(final Disposable d) {
                subscriber.add(new Subscription() {
                    @Override
                    public void unsubscribe() {
                        d.dispose();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return d.isDisposed();
                    }
                });
            }

            @Override
            public void onNext(Object o) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(Observable.<T>unbox(o));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                    subscriber.unsubscribe();
                }
            }

            @Override
            public void onComplete() {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                    subscriber.unsubscribe();
                }
            }
        });
        return subscriber;
    }
}

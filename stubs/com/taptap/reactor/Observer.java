// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): receiver of items, an error or the end.
package com.taptap.reactor;

public interface Observer<T> {

    void onCompleted();

    void onError(Throwable e);

    void onNext(T t);
}

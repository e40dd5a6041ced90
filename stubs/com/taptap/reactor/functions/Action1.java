// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): an action on one value.
package com.taptap.reactor.functions;

public interface Action1<T> {

    void call(T t);
}

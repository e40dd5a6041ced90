// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): a function of one value.
package com.taptap.reactor.functions;

public interface Func1<T, R> {

    R call(T t);
}

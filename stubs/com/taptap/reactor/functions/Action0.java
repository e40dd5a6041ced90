// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): an action without arguments.
package com.taptap.reactor.functions;

public interface Action0 {

    void call();
}

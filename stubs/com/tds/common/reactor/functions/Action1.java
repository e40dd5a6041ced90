// Stand-in for TapTap's reactive library (com.tds.common.reactor.functions): an action on one value.
package com.tds.common.reactor.functions;

public interface Action1<T> {
    void call(T t);
}

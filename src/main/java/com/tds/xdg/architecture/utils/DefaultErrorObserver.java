/*
 * Subscriber that passes each emitted item to the given Action1 and does nothing on completion or
 * error, so a failed stream ends silently.
 */
package com.tds.xdg.architecture.utils;

import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;

public class DefaultErrorObserver<T> extends Subscriber<T> {
    private Action1<? super T> next;

    public DefaultErrorObserver(final Action1<? super T> next) {
        this.next = next;
    }

    @Override
    public void onNext(T t) {
        // A null next throws here on the first item.
        next.call(t);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
    }


}

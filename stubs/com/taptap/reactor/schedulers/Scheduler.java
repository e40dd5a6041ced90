// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): a place where work runs; hands on to an
// RxJava 2 scheduler.
package com.taptap.reactor.schedulers;

public class Scheduler {

    final io.reactivex.Scheduler delegate;

    public Scheduler(io.reactivex.Scheduler delegate) {
        this.delegate = delegate;
    }

    public io.reactivex.Scheduler rx() {
        return delegate;
    }
}

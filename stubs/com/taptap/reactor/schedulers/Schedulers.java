// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): the standard schedulers, from RxJava 2.
package com.taptap.reactor.schedulers;

import java.util.concurrent.Executor;

public final class Schedulers {

    private Schedulers() {
    }

    public static Scheduler io() {
        return new Scheduler(io.reactivex.schedulers.Schedulers.io());
    }

    public static Scheduler newThread() {
        return new Scheduler(io.reactivex.schedulers.Schedulers.newThread());
    }

    public static Scheduler from(Executor executor) {
        return new Scheduler(io.reactivex.schedulers.Schedulers.from(executor));
    }
}

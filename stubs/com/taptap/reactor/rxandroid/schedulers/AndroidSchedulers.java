// Stand-in for TapTap's reactor rxandroid: the Android main thread scheduler, from RxAndroid 2.
package com.taptap.reactor.rxandroid.schedulers;

import com.taptap.reactor.schedulers.Scheduler;

public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return new Scheduler(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}

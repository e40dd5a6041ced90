/*
 * Gives each call object its own single-thread executor, wrapped as a scheduler, on which it
 * handles billing answers in order.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.taptap.reactor.schedulers.Scheduler;
import com.taptap.reactor.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class PayFlowBaseCall<T> {

    protected final Scheduler realCallsingleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

}

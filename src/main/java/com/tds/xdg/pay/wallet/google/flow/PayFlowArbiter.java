/*
 * Hands one billing result to one Rx subscriber, whichever arrives first: the result from the call
 * or the subscriber's request for it. The AtomicInteger value is the state, starting at 0
 * (waiting). emitResponse and request each move it with compareAndSet, and whichever finds the
 * other already done delivers onNext then onCompleted and moves to the terminal state. emitError
 * jumps straight to the terminal state and reports onError. PayFlowResult is the value passed
 * along, pairing the BillingResult with the call's data.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingResult;
import com.taptap.reactor.Producer;
import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.utils.TDSLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：仲裁者
 */
class PayFlowArbiter<T> extends AtomicInteger implements Producer {

    /**
     * A null billingResult counts as failure in PayFlowOnSubscribe, so the no-argument constructor
     * makes a failing result.
     */
    public static class PayFlowResult<T> {
        public final BillingResult billingResult;
        public final T data;

        public PayFlowResult() {
            this(null, null);
        }

        public PayFlowResult(BillingResult billingResult) {
            this(billingResult, null);
        }

        public PayFlowResult(BillingResult billingResult, T data) {
            this.billingResult = billingResult;
            this.data = data;
        }
    }

    // the upstream is waiting for the response
    private static final int STATE_WAITING = 0;
    // the downstream requested the response, but the upstream didn't arrive.
    private static final int STATE_REQUESTED = 1;
    // the upstream has already emitted the response
    private static final int STATE_HAS_RESPONSE = 2;
    // Terminal state, the response has been consumed by the downstream.
    private static final int STATE_TERMINATED = 3;

    private final Subscriber<? super PayFlowResult<T>> subscriber;
    private final PayFlowCall<T> call;
    /**
     * Volatile because emitResponse may store it on one thread while request reads it on another
     * after the HAS_RESPONSE swap.
     */
    private volatile PayFlowResult<T> payFlowResult;

    public PayFlowArbiter(PayFlowCall<T> call, Subscriber<? super PayFlowResult<T>> subscriber) {
        this.subscriber = subscriber;
        this.call = call;
    }


    /**
     * Example: if no request has come yet, the state moves from 0 to 2 and the result is stored.
     * If request already moved it to 1, the swap to 3 succeeds and the result is delivered here. A
     * lost race loops and reads the state again.
     */
    void emitResponse(PayFlowResult<T> payFlowResult) {

        int retry = 0;
        for (;;) {
            final int state = get();

            // any other state is retried until the limit is reached
            switch (state) {

                case STATE_REQUESTED:
                    if (compareAndSet(STATE_REQUESTED, STATE_TERMINATED)) {
                        deliverResponse(payFlowResult);
                        return;
                    }
                    break; // retry

                case STATE_WAITING:
                    // Stored before the swap, so a request that sees HAS_RESPONSE right after
                    // finds the result in place.
                    this.payFlowResult = payFlowResult;
                    if (compareAndSet(STATE_WAITING, STATE_HAS_RESPONSE)) {
                        return;
                    }
                    break; // retry

            }
            // HAS_RESPONSE and TERMINATED match no case, so a second response keeps looping: retry
            // counts 0 through 10, giving 11 passes, and then the error below is raised.
            if (retry++ >= 10) {
                final String msg = "unexpected error status";
                TDSLogger.e(msg);
                emitError(new Throwable(msg));
                return;
            }
        }
    }

    /**
     * Sets the terminal state without compareAndSet, overriding whatever state held, so no later
     * request or response delivers. Exceptions thrown by the subscriber are dropped.
     */
    void emitError(Throwable throwable) {
        set(STATE_TERMINATED);
        TDSLogger.i("emitError 000");
        try {
            subscriber.onError(throwable);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Only reached after a compareAndSet into TERMINATED, and nothing leaves that state, so onNext
     * and onCompleted reach the subscriber at most once.
     */
    private void deliverResponse(PayFlowResult<T> result) {
        try {
            subscriber.onNext(result);
            subscriber.onCompleted();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void request(long n) {

        if (n == 0) {
            return;
        }

        for (;;) {

            final int s = get();
            switch (s) {

                case STATE_WAITING:
                    if (compareAndSet(STATE_WAITING, STATE_REQUESTED)) {
                        return;
                    }
                    break; // retry

                // The result arrived first, so the request delivers it now.
                case STATE_HAS_RESPONSE:
                    if (compareAndSet(STATE_HAS_RESPONSE, STATE_TERMINATED)) {
                        deliverResponse(payFlowResult);
                        return;
                    }
                    break; // retry

                case STATE_REQUESTED:
                case STATE_TERMINATED:
                    return; // no-op, a request already occurred to the call.

                // Only reachable if the integer holds a value outside 0 to 3.
                default: throw new IllegalStateException("Unknown state: " + s);
            }
        }
    }
}

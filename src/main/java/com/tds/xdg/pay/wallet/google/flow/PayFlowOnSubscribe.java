/*
 * Unwraps PayFlowResult values from an upstream source into plain data for a downstream
 * subscriber. call wraps the subscriber in PayFlowOnSubscriber and subscribes that wrapper
 * upstream. The wrapper forwards data only for results whose billing response code is 0, and turns
 * any other result into a PayFlowException. After such a failure it drops the upstream's later
 * completion or error, so the downstream sees a single terminal event.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.google.exceptions.PayFlowException;

public class PayFlowOnSubscribe<T> implements Observable.OnSubscribe<T>  {

    private final Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> upstream;


    public PayFlowOnSubscribe(Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    public void call(Subscriber<? super T> t) {
        final Subscriber<? super PayFlowArbiter.PayFlowResult<T>> wrapped = new PayFlowOnSubscriber<T>(t);
        // Subscribes on the caller's thread; no scheduling is added here.
        upstream.call(wrapped);
    }

    /**
     * 将 PayFlowResult 解包为数据，结果不成功时转为 PayFlowException
     */
    private static class PayFlowOnSubscriber<R> extends Subscriber<PayFlowArbiter.PayFlowResult<R>> {

        /**
         * Set once a failing result has been turned into an error; afterwards upstream terminal
         * events are dropped.
         */
        private boolean subscriberTerminated;
        private final Subscriber<? super R> subscriber;

        PayFlowOnSubscriber(Subscriber<? super R> subscriber) {
            // Passing the downstream to super links this wrapper into that subscriber's
            // subscription chain.
            super(subscriber);
            this.subscriber = subscriber;
        }

        @Override
        public void onCompleted() {
            if (!subscriberTerminated) {
                subscriber.onCompleted();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            TDSLogger.i("PayFlowOnSubscribe: onError:000");
            if (!subscriberTerminated) {
                TDSLogger.i("PayFlowOnSubscribe: onError:111:" + throwable.getMessage());
                subscriber.onError(throwable);
            }
        }

        @Override
        public void onNext(PayFlowArbiter.PayFlowResult<R> result) {
            TDSLogger.i("PayFlowOnSubscribe: onNext 000");
            // A null result or null billingResult counts as failure. Data may be null on success,
            // as after a connect call.
            if (result != null && result.billingResult != null && result.billingResult.getResponseCode() == 0) {
                TDSLogger.i("PayFlowOnSubscribe: onNext 111");
                subscriber.onNext(result.data);
            } else {
                TDSLogger.i("PayFlowOnSubscribe: onNext 222");
                // Set before emitting, so the onCompleted that the arbiter's deliverResponse sends
                // next is swallowed.
                subscriberTerminated = true;
                try {
                    // Example: a result with code 3 and message M becomes PayFlowException(3, M),
                    // while a null result becomes PayFlowException(9999, generic message).
                    String message = "未知错误";
                    int code = 9999;
                    if (result != null && result.billingResult != null) {
                        message = result.billingResult.getDebugMessage();
                        code = result.billingResult.getResponseCode();
                    }
                    subscriber.onError(new PayFlowException(code, message));
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }
}

/*
 * Turns a PayFlowCall into an Rx source of PayFlowResult. For each subscriber it clones the call,
 * binds the clone and the subscriber through a new PayFlowArbiter, and starts the clone. Successes
 * reach the arbiter as responses and failures as PayFlowException errors, so repeated
 * subscriptions never share one call's state.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.google.exceptions.PayFlowException;

/**
 * 描述：实现了 OnSubscribe 接口,获取到 Subscriber 后：
 * <br/> 1.构建在指定好的PayFlowCall上需要调用的方法
 * <br/> 2.调用 PayFlowCall的enqueue()函数
 * <br/> 3.最外层配合 Subscriber 的函数完成执行流程
 */
public class  PayFlowEnQueueOnSubscribe<T> implements Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> {

    private final PayFlowCall<T> payFlowCall;   // PayFlowCall 实际执行操作的接口

    public PayFlowEnQueueOnSubscribe(PayFlowCall<T> payFlowCall) {
        this.payFlowCall = payFlowCall;
    }

    @Override
    public void call(Subscriber<? super PayFlowArbiter.PayFlowResult<T>> subscriber) {

        // 每次订阅都使用 clone 出来的新 call
        final PayFlowCall<T> call = payFlowCall.clone();
        // an pay flow arbiter finite-state machine
        TDSLogger.i("PayFlowEnQueueOnSubscribe call " +  Thread.currentThread().getId());
        // Built before enqueue, so it exists whether the subscriber's demand or the call's result
        // reaches it first.
        final PayFlowArbiter arbiter = new PayFlowArbiter<T>(call, subscriber);
        // Registering the arbiter as producer routes the subscriber's request into its state
        // machine.
        subscriber.setProducer(arbiter);
        call.enqueue(new PayFlowCallback<T>() { // 回调后通知 FSM
            @Override
            public void onSuccess(PayFlowArbiter.PayFlowResult<T> result) {
                TDSLogger.i("PayFlowEnQueueOnSubscribe success:" +  Thread.currentThread().getId());
                arbiter.emitResponse(result);
            }

            @Override
            public void onFail(int code, String message) {
                TDSLogger.i("PayFlowEnQueueOnSubscribe code:" + code + ", message:" + message);
                // Failure skips the request handshake and errors the subscriber at once, keeping
                // Play's code and message in the exception.
                arbiter.emitError(new PayFlowException(code, message));
            }
        });
    }

}

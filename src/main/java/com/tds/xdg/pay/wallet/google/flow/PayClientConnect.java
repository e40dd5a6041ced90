/*
 * Opens the Google Play billing connection and reports the setup result to a PayFlowCallback.
 * enqueue refuses to start while an earlier start on the same instance is still pending, then
 * calls startConnection. The setup answer is handled on this instance's single-thread scheduler:
 * success yields a PayFlowResult with no data, and failure passes Play's code and message. The
 * connecting flag is cleared on the success, failure and pipeline-error paths. clone gives a new
 * instance, with its own flag and scheduler, over the same client.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * 将 googlePlay 连接的实际调用进行包装,实现 PayFlowCall接口
 */
public class PayClientConnect<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {


    /**
     * True from enqueue until the setup answer has been handled; each clone starts at false.
     */
    private boolean connecting = false;

    final BillingClient billingClient; // BillingClient 真正的对象

    /**
     * 构造函数
     * @param billingClient
     */
    public PayClientConnect(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("enqueue connect service begin");

        // A second enqueue on this instance before setup answers fails at once with code 9999 and
        // does not start another connection.
        if (connecting) { // 如果正在连接 返回失败
            callback.onFail(9999, "未知错误");
            return;
        }
        // 如果没在连接中
        connecting = true;

        // 真正开始调用
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            TDSLogger.i("onBillingSetupFinished connect success");
                            // Data is null, so a downstream that unwraps this result receives
                            // null.
                            PayFlowArbiter.PayFlowResult<T> result = new PayFlowArbiter.PayFlowResult<T>(billingResult, null);
                            callback.onSuccess(result);
                            connecting = false;
                        } else {
                            TDSLogger.i("onBillingSetupFinished connect fail");
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            connecting = false;
                        }
                        // 通知下一个事件
                        subscriber.onNext(new Object());
                        subscriber.onCompleted();
                    }
                }).subscribeOn(realCallsingleThreadScheduler)
                  .observeOn(realCallsingleThreadScheduler)
                  .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object integer) {
                        // 这个和分配函数中通知下一步，其实目的是一样的
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSLogger.i("onBillingSetupFinished connect fail");
                        callback.onFail(9999, "未知错误");
                        // Cleared here too, so a pipeline error does not leave the instance
                        // refusing every later enqueue.
                        connecting = false;
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public PayFlowCall<T> clone() {
        return new PayClientConnect<T>(billingClient);
    }

    @Override
    public void cancel() {
        // Ends the shared client's connection, not just this call's use of it.
        billingClient.endConnection();
    }
}

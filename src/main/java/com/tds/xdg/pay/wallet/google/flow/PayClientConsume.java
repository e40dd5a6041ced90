/*
 * Consumes a Google Play purchase and reports the outcome to a PayFlowCallback. enqueue hands the
 * stored ConsumeParams to consumeAsync, and the answer is handled on this instance's single-thread
 * scheduler. An OK code yields a PayFlowResult whose data is the token returned with the response;
 * any other code passes Play's code and debug message to onFail. clone makes a fresh instance over
 * the same client and params, and cancel ends the shared client's connection.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;

public class PayClientConsume<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

    // BillingClient 实际进行调用的
    private final BillingClient billingClient;
    // ConsumeParams 相关参数
    private final ConsumeParams consumeParams;

    /**
     * Private, so callers must use the constructor that supplies a client and params.
     */
    private PayClientConsume() {
        this.billingClient = null;
        this.consumeParams = null;
    }

    /**
     * 构造方法
     * @param billingClient BillingClient 真正操作的对象
     * @param consumeParams 相关参数
     */
    public PayClientConsume(BillingClient billingClient, ConsumeParams consumeParams) {
        this.billingClient = billingClient;
        this.consumeParams = consumeParams;
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {

        TDSLogger.i("consume process:" +  Thread.currentThread().getId());
        // The listener fires on a thread chosen by the billing library; the Observable below moves
        // the handling onto this call's own worker thread.
        billingClient.consumeAsync(consumeParams,  new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String token) {
                // 将这个事件放到线程中执行
                Observable.create(new Observable.OnSubscribe<Object>() { // 订阅
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            TDSLogger.i("consume success token:[" + token + "]");
                            // The token is cast unchecked to T, so T must accept a String or the
                            // mismatch only surfaces in the receiver.
                            callback.onSuccess(new PayFlowArbiter.PayFlowResult<T>(billingResult, (T) token));
                        } else {
                            TDSLogger.i("consume fail token:[" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "]");
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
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
                        // A pipeline error, as opposed to a Play failure, is reported as code 9999
                        // with a generic message.
                        callback.onFail(9999, "未知错误");
                    }
                }); // 订阅回调到订阅事件中，这样能保证所有的事件都在同意一个线程中执行
            }
        });
    }

    @Override
    public PayFlowCall<T> clone() {
        return new PayClientConsume<T>(billingClient, consumeParams);
    }

    @Override
    public void cancel() {
        // Closes the BillingClient's connection, which clones of this call share.
        billingClient.endConnection();
    }
}

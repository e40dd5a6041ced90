/*
 * Acknowledges a Google Play purchase and reports the outcome to a PayFlowCallback. enqueue sends
 * the stored params through the BillingClient, then handles the answer on this instance's own
 * single-thread scheduler from PayFlowBaseCall. There the callback gets either a PayFlowResult
 * carrying the purchase token, or Play's response code and debug message. clone builds a fresh
 * instance over the same client and params, so each clone gets its own scheduler but shares the
 * connection that cancel ends.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * 确认购买操作
 */
public class PayClientAcknowledge<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

    BillingClient billingClient; // BillingClient 真正的对象
    AcknowledgePurchaseParams acknowledgePurchaseParams;

    public PayClientAcknowledge(BillingClient billingClient, AcknowledgePurchaseParams acknowledgePurchaseParams) {
        this.billingClient = billingClient;
        this.acknowledgePurchaseParams = acknowledgePurchaseParams;
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("acknowledge process:" +  Thread.currentThread().getId());
        // The listener runs when Play answers; enqueue returns without waiting for it.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // Only the OK code counts as success; any other code goes to onFail with
                        // Play's own code and debug message.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            TDSLogger.i("acknoledge success:["+ "" + "]");

                            // The token comes from the request params, not from the response. The
                            // unchecked cast means T must be a type a String can be used as, or
                            // the mismatch only surfaces in the receiver.
                            PayFlowArbiter.PayFlowResult<T> result = new PayFlowArbiter.PayFlowResult<T>(billingResult,
                                    (T) acknowledgePurchaseParams.getPurchaseToken());
                            callback.onSuccess(result);
                        } else {
                            TDSLogger.i("acknoledge fail:["+ "]");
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
                        // Any error signalled by the pipeline, rather than by Play, is reported
                        // with code 9999 and a generic message.
                        callback.onFail(9999, "未知错误");

                    }
                });
            }
        });
    }

    @Override
    public PayFlowCall<T> clone() {
        return new PayClientAcknowledge<T>(billingClient, acknowledgePurchaseParams);
    }

    @Override
    public void cancel() {
        // Ends the connection of the BillingClient itself, which clones of this call share.
        billingClient.endConnection();
    }


}

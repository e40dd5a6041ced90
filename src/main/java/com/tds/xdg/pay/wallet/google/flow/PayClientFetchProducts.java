/*
 * Queries Google Play for product details and reports them to a PayFlowCallback. enqueue passes
 * the stored SkuDetailsParams to querySkuDetailsAsync, and the answer is handled on this
 * instance's single-thread scheduler. An OK code wraps the returned list in a SkusWrapper as the
 * result data; any other code passes Play's code and debug message to onFail. clone makes a fresh
 * instance over the same client and params, and cancel ends the shared client's connection.
 */
package com.tds.xdg.pay.wallet.google.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.google.entities.SkusWrapper;

import java.util.List;

/**
 * 描述：从 Google 拉取商品信息
 */
public class PayClientFetchProducts<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {
    // BillingClient 实际进行调用的
    final BillingClient billingClient;
    // SkuDetailsParams 请求商品的参数
    final SkuDetailsParams skuDetailsParams;

    /**
     * 构造函数
     * @param billingClient BillingClient 真正操作的对象
     * @param skuDetailsParams SkuDetailsParams 请求商品的参数
     */
    public PayClientFetchProducts(BillingClient billingClient, SkuDetailsParams skuDetailsParams) {
        this.billingClient = billingClient;
        this.skuDetailsParams = skuDetailsParams;
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("enqueue query products begin");

        // Returns at once; the listener below runs when Play answers.
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
                // 将这个事件放到线程中执行
                Observable.create(new Observable.OnSubscribe<Object>() { // 订阅
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // Success hinges on the response code alone, not on whether the list has
                        // entries.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            TDSLogger.i("fetch SkuDetailsResponse success");
                            // The list is wrapped as received, so an empty list still arrives as a
                            // success with an empty skuDetailsList.
                            SkusWrapper skusWrapper = new SkusWrapper(list);
                            // The unchecked cast means T must accept a SkusWrapper, or the
                            // mismatch only surfaces in the receiver.
                            PayFlowArbiter.PayFlowResult<T> result = new PayFlowArbiter.PayFlowResult<T>(billingResult, (T) skusWrapper);
                            callback.onSuccess(result);
                        } else {
                            TDSLogger.i("fetch SkuDetailsResponse error");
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
                        // Errors from the pipeline itself are reported as code 9999 with a generic
                        // message.
                        callback.onFail(9999, "未知错误");
                    }
                }); // 订阅回调到订阅事件中，这样能保证所有的事件都在同意一个线程中执行
            }
        });
    }

    @Override
    public PayFlowCall<T> clone() {
        return new PayClientFetchProducts<T>(billingClient, skuDetailsParams);
    }

    @Override
    public void cancel() {
        // Ends the connection of the BillingClient shared with any clones.
        billingClient.endConnection();
    }
}

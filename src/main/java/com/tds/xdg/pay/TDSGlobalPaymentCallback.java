/*
 * Delivers a payment result to the subclass hook and then, if one is set, to a second registered
 * listener, while carrying the order the payment started from. Callers invoke
 * onPaymentCallbackReal rather than onPaymentCallback so that both receivers run, in that order.
 */
package com.tds.xdg.pay;

import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;

public abstract class TDSGlobalPaymentCallback<T> {

    public OrderInfo originOrderInfo;
    /**
     * Optional listener; while it is null, only the subclass hook runs.
     */
    private InnerCallback<T> innerCallback;

    public void onPaymentCallbackReal(TDSGlobalPaymentResult result, T data) {
        onPaymentCallback(result, data);
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, data);
        }
    }

    public TDSGlobalPaymentCallback() {

    }

    public TDSGlobalPaymentCallback(OrderInfo originOrderInfo) {
        this.originOrderInfo = originOrderInfo;
    }

    public void fillOrderInfo(OrderInfo orderInfo){
        this.originOrderInfo = orderInfo;
    }

    abstract public void onPaymentCallback(TDSGlobalPaymentResult result, T data);

    public void setInnerCallBack(InnerCallback<T> innerCallBack) {
        this.innerCallback = innerCallBack;
    }

    public interface InnerCallback<R> {
        void onPaymentCallback(TDSGlobalPaymentResult result, R data);
    }
}

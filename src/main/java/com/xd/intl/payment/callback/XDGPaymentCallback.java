package com.xd.intl.payment.callback;

import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

/**
 * The client's payment callback. The payment flows keep the order they run for in originOrderInfo
 * and finish through onPaymentCallbackReal, which hands the result to the SDK's own inner callback
 * (toasts, result UI) before the client's onPaymentCallback.
 */
public abstract class XDGPaymentCallback<T> {

    public XDGOrderInfo originOrderInfo;

    public IncompleteTransactionBean currentIncompleteTransactionBean;

    private InnerCallback<T> innerCallback;

    public abstract void onPaymentCallback(XDGPaymentResult result, T data);

    public void fillOrderInfo(XDGOrderInfo orderInfo) {
        this.originOrderInfo = orderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    public void onPaymentCallbackReal(XDGPaymentResult result, T data) {
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, data);
        }
        onPaymentCallback(result, data);
    }

    public interface InnerCallback<T> {
        void onPaymentCallback(XDGPaymentResult result, T data);
    }
}

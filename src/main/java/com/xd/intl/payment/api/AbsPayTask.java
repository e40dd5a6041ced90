/*
 * Subclasses supply a channel's name, type and payment hand-off. The base class keeps one purchase
 * event bean, set by the payment flow and read back after the result. The bean is per task
 * instance, so the latest value set replaces any earlier one.
 */
package com.xd.intl.payment.api;

import android.app.Activity;

import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean;

/**
 * A CN pay channel (Alipay, WeChat Pay, UnionPay): its name and channel type for the order, and
 * the hand-off of a created order's pay data to the channel's app or SDK. The purchase event set
 * before paying is what a successful payment reports.
 */
public abstract class AbsPayTask {

    /**
     * Null until setPurchaseEventParametersBean is called.
     */
    private ADPurchaseEventParamsBean purchaseEventParametersBean;

    public abstract String getPayChannelName();

    public abstract int getPayChannelType();

    /**
     * orderInfoStr is the created order's pay data in the form the channel expects. The outcome is
     * reported through paymentCallback.
     */
    public abstract void goRealPay(Activity activity, String orderInfoStr, XDGPaymentCallback<Object> paymentCallback);

    public ADPurchaseEventParamsBean getPurchaseEventParametersBean() {
        return purchaseEventParametersBean;
    }

    public void setPurchaseEventParametersBean(ADPurchaseEventParamsBean purchaseEventParametersBean) {
        this.purchaseEventParametersBean = purchaseEventParametersBean;
    }
}

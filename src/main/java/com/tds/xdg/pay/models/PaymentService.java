/*
 * Thin wrapper over the payment API. It builds request bodies from plain arguments and returns the
 * API's Observables unchanged, adding no threading, caching or error handling. Each instance is
 * bound to the one named service it looks up at construction.
 */
package com.tds.xdg.pay.models;

import com.taptap.reactor.Observable;
import com.taptap.skynet.Skynet;
import com.tds.xdg.pay.entities.CheckPayParams;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.InlineWebPayOrderParams;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.entities.SubmitOrderParams;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.http.PaymentApi;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

public class PaymentService {

    /**
     * Proxy obtained from Skynet.getService; every method here delegates to it.
     */
    final PaymentApi api;

    /**
     * serviceName selects which service the PaymentApi proxy is obtained for, and it is looked up
     * once, here.
     */
    public PaymentService(String serviceName) {
        this.api = Skynet.getService(serviceName, PaymentApi.class);
    }

    /**
     * Packs the four arguments into a CheckPayParams body, in the same order the constructor
     * declares them.
     */
    public Observable<CheckPayResult> checkPay(String currency, int orderType, long orderId, String productId) {
        CheckPayParams params = new CheckPayParams(currency, orderType, orderId, productId);
        return this.api.checkPay(params);
    }

    public Observable<SubmitOrderResult> submitOrder(
            final String googlePlayOrderId,
            final String googlePlayToken,
            final int orderType,
            final int subOrderType,
            final long orderId,
            final String productId,
            final String currency,
            final String gameOrderId,
            final String gameServerId,
            final String gameExt,
            final String gameRoleId) {

        // Arguments pass straight through in constructor order, which matches this method's
        // parameter order. A change to either signature must be mirrored in the other.
        SubmitOrderParams params = new SubmitOrderParams(
                googlePlayOrderId,
                googlePlayToken,
                orderType,
                subOrderType,
                orderId,
                productId,
                currency,
                gameOrderId,
                gameServerId,
                gameExt,
                gameRoleId
        );

        return this.api.submitOrder(params);
    }

    public Observable<RefundDetailsWrapper> fetchRefundList() {
        return this.api.fetchRefundList();
    }

    public Observable<InlineWebPayOrderResult> createInlinePayOrder(InlineWebPayOrderParams params) {
        return this.api.createInlinePayOrder(params);
    }

    public Observable<InlineWebPayResultInfo> queryOrderInfo(String clientId, String orderId) {
        return this.api.queryOrderInfo(clientId, orderId);
    }

}

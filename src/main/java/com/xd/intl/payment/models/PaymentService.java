/*
 * Turns the flows' positional arguments into request bodies, hands them to PaymentApi and returns
 * its Observables unchanged. Nothing here picks threads, retries or maps errors, so subscribers
 * decide all of that. The PaymentApi instance is fetched once in the constructor from the shared
 * Api object and reused by every call.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.service.PaymentApi;

import io.reactivex.Observable;

import java.util.List;

/**
 * The payment server's calls, each built from the payment flows' arguments.
 */
public class PaymentService {
    private final PaymentApi api;

    public PaymentService() {
        // Resolved once per PaymentService; every later call reuses this instance.
        this.api = Api.getInstance().getXDBizService(PaymentApi.class);
    }

    public Observable<CheckPayResult> createInternalOrder(String roleId, String serverId, int payChannel, String currencyCode, int orderType, String code,
                                                          int accountMode, String productId, String ext, String custId, String orderId,
                                                          String eventSessionId, String salePrice, String costAmountMicros) {
        // Arguments are forwarded to CheckPayParams in exactly the parameter order, so this
        // signature and that constructor must change together.
        return api.createInternalOrder(new CheckPayParams(roleId, serverId, payChannel, currencyCode, orderType, code,
                accountMode, productId, ext, custId, orderId, eventSessionId, salePrice, costAmountMicros));
    }

    public Observable<CheckPayResult> createInlinePayOrder(String roleId, String serverId, int payChannel, String currencyCode, int orderType, String code,
                                                           int accountMode, String productId, String ext, String custId, String orderId,
                                                           String eventSessionId, String salePrice, String costAmountMicros) {
        // Takes the same fields as createInternalOrder, but sends them as InlineWebPayOrderParams
        // to the in-page checkout call.
        return api.createInlineWebPayOrder(new InlineWebPayOrderParams(roleId, serverId, payChannel, currencyCode, orderType, code,
                accountMode, productId, ext, custId, orderId, eventSessionId, salePrice, costAmountMicros));
    }

    public Observable<SubmitOrderResult> uploadPayCertificate(int payChannel, String cpNo, int accountMode, String productId, String token,
                                                              String tradeNo, String orderId, int orderType, String serverId, String roleId, String ext) {
        // Forwards the eleven arguments in the SubmitOrderParams constructor's order; token,
        // tradeNo and orderId are adjacent Strings, so callers must keep them apart.
        return api.uploadPayCertificate(new SubmitOrderParams(payChannel, cpNo, accountMode, productId, token, tradeNo,
                orderId, orderType, serverId, roleId, ext));
    }

    public Observable<RefundDetailsWrapper> fetchRefundList() {
        // The user id is read when this method is called, not when the Observable is subscribed,
        // so the list belongs to whoever was the current user at call time.
        return api.fetchRefundList(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
    }

    public Observable<InlineWebPayResultInfo> queryOrderStatus(String tradeNo) {
        return api.queryOrderStatus(tradeNo);
    }

    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(String skuIds, String region) {
        // skuIds is passed as one string, so several ids must already be joined in the form the
        // server expects.
        return api.queryGameProductSkuInfo(skuIds, region);
    }
}

/*
 * Each public method names one payment step and sends it through logEvent.
 * generateCloudLogProperties snapshots the flow's fields into a fresh property set, and
 * withReason, withError, withOrder and withWebOrder layer extra keys on top. The setters only
 * change the fields, so their values show on later events rather than as events of their own.
 * Fields are not cleared when a flow ends; they stay until the next paymentStart.
 */
package com.xd.intl.common.tracker.aliyun;

import android.content.pm.ResolveInfo;

import java.util.UUID;

/**
 * Singleton that stamps every payment analytics event with the current payment session id and
 * sends it through CloudLogHelper, as LoginLogger does for the login flow. One payment flow runs
 * at a time: paymentStart opens a session, paymentComplete and paymentFailed end it.
 */
public class PaymentLogger {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static PaymentLogger INSTANCE = null;

    private final static String log_tag = "sdkpay";

    /**
     * Empty until the first paymentStart, so earlier events carry an empty session id and a log id
     * made only of event name and time.
     */
    private String event_session_id = "";
    private String productId = "";
    private int payType = 0;
    private String tradeNo = "";
    private String bankTradeNo = "";
    private String channel = "";

    private PaymentLogger() {}

    public static PaymentLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (PaymentLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentLogger();
                }
            }
        }
        return INSTANCE;
    }

    public String getEvent_session_id() {
        return event_session_id;
    }

    public void paymentStart(String productId, int payType) {
        // A new random session id per flow; it feeds both event_session_id and the log id.
        event_session_id = UUID.randomUUID().toString();
        this.productId = productId == null ? "" : productId;
        this.payType = payType;
        // Per-order fields are reset before the start event is built, so nothing from the previous
        // flow leaks into it.
        tradeNo = "";
        bankTradeNo = "";
        channel = "";
        logEvent("sdkpay_start", generateCloudLogProperties());
    }

    /**
     * Null becomes ""; the trade number then appears as trade_no on every later event of this
     * flow.
     */
    public void setPaymentProcessTradeNo(String tradeNo) {
        this.tradeNo = tradeNo == null ? "" : tradeNo;
    }

    public void setPaymentProcessBankTradeNo(String bankTradeNo) {
        this.bankTradeNo = bankTradeNo == null ? "" : bankTradeNo;
    }

    public void setPaymentProcessChooseChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public void changePayChannel(String channel) {
        // The new channel is only logged as the reason; pay_channel still holds the value from
        // setPaymentProcessChooseChannel.
        logEvent("sdkpay_change_channel", withReason(channel));
    }

    public void createOrder() {
        logEvent("sdkpay_order_create", generateCloudLogProperties());
    }

    public void orderCreateSuccess() {
        logEvent("sdkpay_order_create_success", generateCloudLogProperties());
    }

    public void orderCreateFailed(String code, String message) {
        logEvent("sdkpay_order_create_fail", withError(code, message));
    }

    public void callPaymentPage() {
        logEvent("sdkpay_call_payment_page", generateCloudLogProperties());
    }

    public void callCCTPageInfo(ResolveInfo resolveInfo) {
        // A null ResolveInfo, or one without activityInfo, logs an empty package name.
        String pkg = resolveInfo == null || resolveInfo.activityInfo == null ? "" : resolveInfo.activityInfo.packageName;
        logEvent("sdkpay_call_cct_page", withReason(pkg));
    }

    public void receivePurchaseToken() {
        logEvent("sdkpay_receive_token", generateCloudLogProperties());
    }

    public void uploadPurchaseToken(String productId, String tradeNo, String bankTradeNo) {
        // The given ids replace product_id, trade_no and bank_trade_no for this event only; the
        // stored fields are unchanged.
        logEvent("sdkpay_upload_token", withOrder(productId, tradeNo, bankTradeNo));
    }

    public void uploadPurchaseTokenSuccess(String productId, String tradeNo, String bankTradeNo) {
        logEvent("sdkpay_upload_token_success", withOrder(productId, tradeNo, bankTradeNo));
    }

    public void uploadPurchaseTokenFailed(String productId, String tradeNo, String bankTradeNo, String code, String message) {
        CloudLogProperties properties = withOrder(productId, tradeNo, bankTradeNo);
        // Adds code and message on top of the order ids, as withError does for the flow's own
        // fields.
        properties.set("event_code", code == null ? "" : code);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdkpay_upload_token_fail", properties);
    }

    public void receivedWebSchemeData(String data) {
        // The raw data goes out unchanged as event_reason.
        logEvent("sdkpay_web_scheme_data", withReason(data));
    }

    public void refreshByReceivedBroadcast(String data) {
        logEvent("sdkpay_web_refresh_broadcast", withReason(data));
    }

    public void webPaymentCancelByResume() {
        logEvent("sdkpay_web_cancel_resume", generateCloudLogProperties());
    }

    public void cancelByCreateDirectly() {
        logEvent("sdkpay_web_cancel_create", generateCloudLogProperties());
    }

    public void cancelByNoActivityException(String url) {
        logEvent("sdkpay_web_cancel_no_activity", withReason(url));
    }

    public void restoreStart() {
        logEvent("sdkpay_restore_start", generateCloudLogProperties());
    }

    public void restoreTip() {
        logEvent("sdkpay_restore_tip", generateCloudLogProperties());
    }

    public void logWebCreateOrder(String orderId, String goodsId, String userId) {
        // orderId lands in trade_no and goodsId in product_id, with an empty bank_trade_no; see
        // withWebOrder.
        logEvent("sdkpay_web_order_create", withWebOrder(orderId, goodsId, userId));
    }

    public void logWebOrderCreateSuccess(String orderId, String goodsId, String userId) {
        logEvent("sdkpay_web_order_create_success", withWebOrder(orderId, goodsId, userId));
    }

    public void logWebOrderCreateFailed(String orderId, String goodsId, String userId, String errorMsg) {
        CloudLogProperties properties = withWebOrder(orderId, goodsId, userId);
        properties.set("event_reason", errorMsg == null ? "" : errorMsg);
        logEvent("sdkpay_web_order_create_fail", properties);
    }

    public void paymentComplete() {
        logEvent("sdkpay_success", generateCloudLogProperties());
    }

    public void paymentFailed(String code, String message) {
        logEvent("sdkpay_fail", withError(code, message));
    }

    private CloudLogProperties withReason(String reason) {
        // Every reason goes through here, so null becomes "" in event_reason.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", reason == null ? "" : reason);
        return properties;
    }

    private CloudLogProperties withError(String code, String message) {
        // Built on withReason, so message becomes event_reason and code becomes event_code.
        CloudLogProperties properties = withReason(message);
        properties.set("event_code", code == null ? "" : code);
        return properties;
    }

    private CloudLogProperties withOrder(String productId, String tradeNo, String bankTradeNo) {
        CloudLogProperties properties = generateCloudLogProperties();
        // JSONObject.put replaces the values generateCloudLogProperties set under these keys.
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("trade_no", tradeNo == null ? "" : tradeNo);
        properties.set("bank_trade_no", bankTradeNo == null ? "" : bankTradeNo);
        return properties;
    }

    private CloudLogProperties withWebOrder(String orderId, String goodsId, String userId) {
        // The argument order differs from the parameters: goodsId is the product id and orderId
        // the trade number. E.g. order "o1" and goods "g1" give product_id "g1", trade_no "o1" and
        // bank_trade_no "".
        CloudLogProperties properties = withOrder(goodsId, orderId, "");
        properties.set("user_id", userId == null ? "" : userId);
        return properties;
    }

    private void logEvent(String event, CloudLogProperties properties) {
        // The current session id is passed on for the log id, so events after a new paymentStart
        // get ids from the new session.
        CloudLogHelper.logEvent(event_session_id, event, properties);
    }

    private CloudLogProperties generateCloudLogProperties() {
        // A new object each call, so events never share a property set and later field changes do
        // not alter events already built.
        final CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", log_tag);
        properties.set("event_session_id", event_session_id);
        properties.set("product_id", productId);
        properties.set("pay_type", payType);
        properties.set("trade_no", tradeNo);
        properties.set("bank_trade_no", bankTradeNo);
        properties.set("pay_channel", channel);
        return properties;
    }
}

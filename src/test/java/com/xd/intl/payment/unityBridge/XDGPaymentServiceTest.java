/*
 * Tests the Google Play payment service through the bridge against the local server and the
 * BillingStore store. setUp resets both catalogs: the server lists gem_60 and gem_300 in USD,
 * while Play lists gem_60 only. It also clears refunds, inits with the default config and logs in
 * as guest, keeping the user id for refund records. Tests move purchases through BillingStore
 * (pending, paid, cancelled, promotions) and read the server's orders to check both the flow's
 * answers and the server state.
 */
package com.xd.intl.payment.unityBridge;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingStore;
import com.tds.common.bridge.Bridge;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;

import intlserver.IntlSdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XDGPaymentServiceTest {
    private static final String PAY = "XDGPaymentService";
    private IntlSdkServer server;
    private Activity activity;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = server();
        server.refunds.clear();
        server.addProduct("gem_60", "60 gems", "0.99", "USD");
        server.addProduct("gem_300", "300 gems", "4.99", "USD");
        BillingStore.reset();
        // Only gem_60 exists in Play, at 990000 micros, shown as $0.99; gem_300 is known to the
        // server only.
        BillingStore.addProduct("gem_60", BillingClient.SkuType.INAPP, "60 gems", 990000L, "USD", "$0.99");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        Bridge.getInstance().register(new XDGPaymentServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));
        userId = new JSONObject(await(call("XDGLoginService", "loginByType", "{\"typeName\":\"Guest\"}")))
                .getJSONObject("user").getString("userId");
        Thread.sleep(600);
    }

    @Test
    public void productQueriesAnswerTheKnownProductsOnly() throws Exception {
        // queryWithProductIds asks Play, which knows only gem_60, so one product comes back with
        // its micros price.
        JSONArray google = new JSONObject(await(call(PAY, "queryWithProductIds", "{\"productIds\":[\"gem_60\",\"gem_999\"]}")))
                .getJSONArray("products");
        assertEquals(1, google.length());
        assertEquals("gem_60", google.getJSONObject(0).getString("productId"));
        assertEquals(990000L, google.getJSONObject(0).getJSONObject("googleOneTimePurchaseOfferDetails").getLong("priceAmountMicros"));

        // queryProductList asks the server: gem_60 and gem_300 come back in that order, and
        // gem_999 is dropped.
        JSONArray skus = new JSONObject(await(call(PAY, "queryProductList", "{\"productIds\":[\"gem_60\",\"gem_300\",\"gem_999\"]}")))
                .getJSONArray("products");
        assertEquals(2, skus.length());
        assertEquals("300 gems", skus.getJSONObject(1).getString("productSkuName"));
    }

    @Test
    public void googlePurchaseAnswersUnpaidThenPaidIsCheckedAndConsumed() throws Exception {
        String args = "{\"orderId\":\"game-1\",\"productId\":\"gem_60\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}";
        java.util.List<String> cancelled = call(PAY, "payWithProduct", args);
        waitForPending("gem_60");
        // Cancelling the pending purchase ends the flow with code 1.
        assertTrue(BillingStore.cancelPendingPurchase("gem_60"));
        assertEquals(1, new JSONObject(await(cancelled)).getJSONObject("error").getInt("code"));

        Thread.sleep(600);
        java.util.List<String> paid = call(PAY, "payWithProduct", args);
        waitForPending("gem_60");
        BillingStore.payPendingPurchase("gem_60");
        JSONObject orderInfo = new JSONObject(await(paid)).getJSONObject("orderInfo");
        assertEquals("game-1", orderInfo.getString("orderId"));
        // Lets the work after the paid answer run before the server and the store are checked.
        settle();

        // Picks an order with status 1, the paid one; if several match, the last one found wins.
        Map<String, Object> order = null;
        for (Map<String, Object> o : server.orders.values()) {
            if (Integer.valueOf(1).equals(o.get("status"))) {
                order = o;
            }
        }
        assertEquals("gem_60", order.get("productId"));
        // A new client connected with no-op listeners queries Play and finds no gem_60 purchase
        // left, so the paid purchase was consumed.
        BillingClient client = BillingClient.newBuilder(activity).setListener((r, p) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        assertTrue(client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void aTokenTheStoreNeverIssuedIsRefusedAndThePaidPurchaseCreditsTheOrder() throws Exception {
        java.util.List<String> answers = call(PAY, "payWithProduct",
                "{\"orderId\":\"game-4\",\"productId\":\"gem_60\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}");
        waitForPending("gem_60");
        String tradeNo = null;
        // Takes the tradeNo of the last order listed, the one payWithProduct just made.
        for (Map<String, Object> o : server.orders.values()) {
            tradeNo = (String) o.get("tradeNo");
        }
        // Posts a notify for that order with a token the store never issued; the server answers
        // isSuccess false and the order stays at status 0.
        java.net.HttpURLConnection forged = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/callback/v1/client/pay/notify").openConnection();
        forged.setDoOutput(true);
        forged.getOutputStream().write(("{\"tradeNo\":\"" + tradeNo + "\",\"productId\":\"gem_60\",\"token\":\"forged-token\"}").getBytes("UTF-8"));
        assertEquals("{\"isSuccess\":false}", new String(forged.getInputStream().readAllBytes(), "UTF-8"));
        assertEquals(0, server.orders.get(tradeNo).get("status"));

        // The real Play purchase then credits the same order, which moves to status 1.
        BillingStore.payPendingPurchase("gem_60");
        assertEquals("game-4", new JSONObject(await(answers)).getJSONObject("orderInfo").getString("orderId"));
        assertEquals(1, server.orders.get(tradeNo).get("status"));
    }

    @Test
    public void refundCheckShowsTheRepayListAndRepayingThroughThePayFlowCompletesIt() throws Exception {
        // One gem_60 refund record, on platform 2, for this user; the list is an ArrayList so the
        // record can be removed once the repay completes.
        server.refunds.put(userId, new java.util.ArrayList<>(java.util.Collections.singletonList(IntlSdkServer.map(
                "tradeNo", "R1", "productId", "gem_60", "productName", "60 gems", "currency", "USD",
                "refundAmount", "0.99", "platform", 2))));
        java.util.List<String> answers = call(PAY, "checkRefundStatusWithUI", null);
        android.app.Fragment dialog = null;
        // Two bounded waits: first for the dialog, then for its repay button to be laid out.
        for (int i = 0; i < 100 && dialog == null; i++) {
            settle();
            dialog = activity.getFragmentManager().findFragmentByTag("RepayProductListDialogFragment");
        }
        android.view.View repay = null;
        for (int i = 0; i < 100 && repay == null; i++) {
            settle();
            repay = dialog.getView().findViewById(com.xd.intl.payment.R.id.repayTextView);
        }
        // The price shows Play's formatted price, and no answer is sent while the list is open.
        assertEquals("$0.99", ((android.widget.TextView) dialog.getView().findViewById(com.xd.intl.payment.R.id.priceTextView)).getText().toString());
        assertTrue(answers.isEmpty());

        // Repaying runs the normal Play purchase; paying it answers code 0 with repay complete and
        // empties the user's refunds.
        repay.performClick();
        waitForPending("gem_60");
        BillingStore.payPendingPurchase("gem_60");
        JSONObject answer = new JSONObject(await(answers));
        assertEquals(0, answer.getInt("code"));
        assertEquals("repay complete", answer.getString("msg"));
        assertTrue(server.refunds.get(userId).isEmpty());
    }

    @Test
    public void webPayOpensTheCustomTabAndItsSchemeResultEndsTheFlow() throws Exception {
        java.util.List<String> answers = call(PAY, "payWithWeb", "{\"orderId\":\"game-2\",\"productId\":\"gem_300\","
                + "\"productName\":\"300 gems\",\"payAmount\":4.99,\"roleId\":\"r1\",\"serverId\":\"s1\",\"extras\":\"x\"}");
        settle();
        // payWithWeb starts XDWebPayCCTMainActivity for result, with a /pay URL on the server that
        // names the product SKU.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.xd.intl.payment.ui.XDWebPayCCTMainActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = started.intent.getStringExtra(com.xd.intl.payment.ui.XDWebPayCCTMainActivity.EXTRA_URL);
        assertTrue(url, url.startsWith(server.url() + "/pay?") && url.contains("productSkuCode=gem_300"));

        org.robolectric.android.controller.ActivityController<com.xd.intl.payment.ui.XDWebPayCCTMainActivity> cct =
                Robolectric.buildActivity(com.xd.intl.payment.ui.XDWebPayCCTMainActivity.class, started.intent).setup();
        // The browser's return is a VIEW of the xdintl-client scheme; SchemeCCTActivity forwards
        // it, and the forwarded intent reaches the CCT activity through newIntent, which then
        // finishes with a result.
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("xdintl-client://xdcctwebpay?result=success&orderId=game-2"));
        com.xd.intl.payment.ui.SchemeCCTActivity scheme = Robolectric.buildActivity(com.xd.intl.payment.ui.SchemeCCTActivity.class, view).setup().get();
        cct.newIntent(shadowOf(scheme).getNextStartedActivity());
        assertTrue(cct.get().isFinishing());
        // That result is fed back to the game activity for the original request, which ends the
        // flow with code 0.
        shadowOf(activity).receiveResult(started.intent, shadowOf(cct.get()).getResultCode(), shadowOf(cct.get()).getResultIntent());

        JSONObject answer = new JSONObject(await(answers));
        assertEquals(0, answer.getInt("code"));
    }

    @Test
    public void promotionFoundBeforeBuyingIsExchangedOnConfirmAndKeptOnCancel() throws Exception {
        String args = "{\"orderId\":\"game-3\",\"productId\":\"gem_60\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}";
        // A redeemed gem_60 promotion is found before buying and offered in
        // PromotionExchangeDialog; the right button exchanges it, answering with the order and
        // leaving nothing pending.
        BillingStore.redeemPromotion(activity.getPackageName(), "gem_60");
        java.util.List<String> confirmed = call(PAY, "payWithProduct", args);
        promotionDialogButton("tv_alert_right").performClick();
        assertEquals("game-3", new JSONObject(await(confirmed)).getJSONObject("orderInfo").getString("orderId"));
        settle();
        assertTrue(BillingStore.pendingProducts().isEmpty());

        Thread.sleep(600);
        BillingStore.redeemPromotion(activity.getPackageName(), "gem_60");
        java.util.List<String> cancelled = call(PAY, "payWithProduct", args);
        // The left button keeps the promotion and ends the flow with code 1.
        promotionDialogButton("tv_alert_left").performClick();
        assertEquals(1, new JSONObject(await(cancelled)).getJSONObject("error").getInt("code"));
    }

    private android.view.View promotionDialogButton(String name) throws InterruptedException {
        // Looks the id up by name at run time, then settles up to 200 rounds until the dialog
        // shows that view.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (int i = 0; i < 200; i++) {
            settle();
            android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("PromotionExchangeDialog");
            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().findViewById(id) != null) {
                return dialog.getDialog().findViewById(id);
            }
        }
        throw new AssertionError("no promotion dialog");
    }

    /**
     * Settles up to 200 rounds until the product is pending; if it never is, the method returns
     * without failing and the caller's next step fails instead.
     */
    private static void waitForPending(String productId) throws InterruptedException {
        for (int i = 0; i < 200 && !BillingStore.pendingProducts().contains(productId); i++) {
            settle();
        }
    }
}

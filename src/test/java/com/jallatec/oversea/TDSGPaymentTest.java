/*
 * Drives store and web payment end to end through TDSGCore, with a local XDGServer and
 * BillingStore playing the SDK server and the store. Every test starts from a freshly reset server
 * and store that know one product, gem_60, and from an initialised SDK with a logged-in user. A
 * test takes a mark, calls TDSGCore, acts on the store or on the dialogs that open, then waits for
 * the Unity message named after the outcome and checks what the server recorded. Tests that need
 * no Unity message call TDSGlobalSDK or TDSGlobalPaymentComponent directly.
 */
package com.jallatec.oversea;

import static com.jallatec.oversea.TDSGCoreTest.mark;
import static com.jallatec.oversea.TDSGCoreTest.waitFor;
import static com.jallatec.oversea.TDSGCoreTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.core.component.payment.repay.RepayProductListDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import androidx.recyclerview.widget.RecyclerView;
import com.tds.xdg.core.component.payment.web.InlineWebPayDialogFragment;
import com.tds.xdg.core.component.payment.web.ThirdWebPayDialogFragment;
import com.tds.xdg.core.js.XDGInlineWebPayJavascriptInterface;
import com.tds.xdg.core.widget.DialogPaymentResultConfirm;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.server.XDGServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The global SDK's store payment as Unity starts it through TDSGCore, against the billing and SDK
 * server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSGPaymentTest {

    /**
     * Tests read its orders, webOrders and refunds maps to see what the SDK actually sent.
     */
    private XDGServer server;
    private Activity activity;
    private final TDSGCore core = new TDSGCore();

    @Before
    public void setUp() throws Exception {
        server = XDGServer.start();
        server.available = true;
        // Resetting server and store before InitSDK keeps orders and pending purchases left by
        // earlier tests out of the isEmpty and iterator().next() checks below.
        server.reset();
        BillingStore.reset();
        // The only product the store knows, so a query for any other id gets nothing back for it.
        BillingStore.addProduct("gem_60", BillingClient.SkuType.INAPP, "60 gems", 990000, "USD", "$0.99");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before InitSDK so SDK code reading UnityPlayer.currentActivity finds this test's
        // activity.
        UnityPlayer.currentActivity = activity;
        // Taken before InitSDK so waitForMessage matches only the init result sent after this
        // point.
        int mark = mark();
        core.InitSDK(activity, 2);
        assertEquals("success", waitForMessage(mark, "TDSGInitResult"));
        AtomicReference<TDSGlobalUser> user = new AtomicReference<>();
        // The callback's error argument is ignored; waitFor keeps polling until a user arrives.
        TDSGlobalSDK.loginByType(7, (u, e) -> user.set(u));
        waitFor(() -> user.get() != null);
    }

    /**
     * Blocks until the restore callback hands over a list; the result code is not looked at, so
     * only a non-null list ends the wait.
     */
    private List<TDSGlobalTransactionInfo> restored() {
        AtomicReference<List<TDSGlobalTransactionInfo>> restored = new AtomicReference<>();
        TDSGlobalSDK.queryRestoredPurchases(new TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, List<TDSGlobalTransactionInfo> data) {
                restored.set(data);
            }
        });
        waitFor(() -> restored.get() != null);
        return restored.get();
    }

    @Test
    public void queryProductsAnswersTheProductsTheStoreKnows() {
        int mark = mark();
        // unknown is not in BillingStore, so the answer carries only gem_60 and its display price.
        core.QueryProducts(Arrays.asList("gem_60", "unknown"));
        assertEquals("|gem_60|$0.99", waitForMessage(mark, "TDSGProductResult"));
    }

    @Test
    public void anUnpaidPurchaseEndsAsCancelWhenTheBuyerCancels() {
        int mark = mark();
        core.GooglePay("gem_60", "0.99", "USD", "tx-1", "");
        // Waiting for the pending product makes sure the billing flow has started before the
        // purchase is cancelled.
        waitFor(() -> BillingStore.pendingProducts().contains("gem_60"));
        assertTrue(BillingStore.cancelPendingPurchase("gem_60"));
        waitForMessage(mark, "TDSGPayCancel");
        // A cancelled purchase never reaches the server, so no order is recorded.
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsCreditedByTheServerAndConsumed() {
        // Tracked before paying; the order checked below carries this role and server id.
        core.TrackUser("role-404", "Knight", "eu-9", 12);
        int mark = mark();
        core.GooglePay("gem_60", "4.99", "EUR", "tx-2", "");
        waitFor(() -> BillingStore.pendingProducts().contains("gem_60"));
        assertNotNull(BillingStore.payPendingPurchase("gem_60"));
        waitForMessage(mark, "TDSGPaySuccess");
        // setUp cleared the server, so the single order present is the one this purchase created.
        XDGServer.Order order = server.orders.values().iterator().next();
        assertEquals("tx-2", order.gameOrderId);
        assertEquals("gem_60", order.productId);
        // The order goes out for the tracked role and server, not the price and currency.
        assertEquals("role-404", order.gameRoleId);
        assertEquals("eu-9", order.gameServerId);
        // Each poll runs a fresh restore query, and the wait ends once nothing is left to restore,
        // which shows the purchase was consumed after being credited.
        waitFor(() -> restored().isEmpty());
    }

    @Test
    public void aPurchaseTokenTheStoreNeverIssuedIsRefusedByTheServer() throws Exception {
        // Built from hand-written JSON with an empty signature, so the store has no record of its
        // token.
        Purchase forged = new Purchase("{\"orderId\":\"GPA.forged\",\"productId\":\"gem_60\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"forged-token\"}", "");
        AtomicReference<TDSGlobalPaymentResult> result = new AtomicReference<>();
        TDSGlobalPaymentCallback<Object> callback = new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult r, Object data) {
                result.set(r);
            }
        };
        // The callback carries the order info for game order tx-3 into submitOrder.
        callback.fillOrderInfo(new OrderInfo(0L, "gem_60", "", "", "", TDSGlobalPaymentComponent.OrderType.TYPE_NORMAL,
                TDSGlobalPaymentComponent.OrderType.SUB_TYPE_NORMAL, "tx-3", false));
        // Submitting straight to the payment component skips the store's purchase flow, so only
        // the server's check can turn the token down.
        TDSGlobalPaymentComponent.getInstance().submitOrder(new PurchaseDetails.Builder(forged).build(), callback, false);
        waitFor(() -> result.get() != null);
        // ORDER_ERROR together with an empty order map shows the server refused the token instead
        // of crediting it.
        assertEquals(TDSGlobalPaymentComponent.PaymentResponseCode.ORDER_ERROR, result.get().code);
        assertTrue(server.orders.isEmpty());
    }

    /**
     * Polls until the tagged fragment is attached and has created its view, so callers can use
     * getView().findViewById at once.
     */
    private DialogFragment shown(String tag) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Resolves a view id by resource name at run time; getIdentifier returns 0 for an unknown
     * name, and findViewById then finds nothing.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void webPayOpensTheServersPageAndItsOrderEndsTheFlowWithTheServersResult() {
        int mark = mark();
        // WebPay opens the inline dialog, whose WebView must load the server's /web/pay page.
        core.WebPay("server-1", "role-1");
        DialogFragment inline = shown(InlineWebPayDialogFragment.class.getSimpleName());
        WebView page = inline.getView().findViewById(id("web_container"));
        assertEquals(server.url() + "/web/pay", shadowOf(page).getLastLoadedUrl());

        // The bridge is fetched under the name XDInlineWebPay, as page script would reach it, and
        // handed the order JSON a page would post.
        XDGInlineWebPayJavascriptInterface js =
                (XDGInlineWebPayJavascriptInterface) shadowOf(page).getJavascriptInterface("XDInlineWebPay");
        js.submitOrder("{\"product_key\":\"gem_60\",\"country\":\"US\",\"channel\":\"card\",\"payment_type\":\"credit\"}");
        DialogFragment third = shown(ThirdWebPayDialogFragment.class.getSimpleName());
        WebView channel = third.getView().findViewById(id("containerWebView"));
        // submitOrder created exactly one web order on the server, and its id ends the channel
        // page's URL.
        String orderId = server.webOrders.keySet().iterator().next();
        assertEquals(server.url() + "/web/third/" + orderId, shadowOf(channel).getLastLoadedUrl());

        // The server marks the order paid first; the channel WebView is then told of a navigation
        // to its own URL plus #success, which brings up the result confirmation dialog.
        server.payWebOrder(orderId);
        shadowOf(channel).getWebViewClient().shouldOverrideUrlLoading(channel, shadowOf(channel).getLastLoadedUrl() + "#success");
        DialogFragment confirm = shown(DialogPaymentResultConfirm.class.getSimpleName());
        TDSGCoreTest.pauseBetweenTaps();
        // Tapping confirm ends the flow, and the server's paid result comes back as
        // TDSGPaySuccess.
        confirm.getView().findViewById(id("tv_confirm_button")).performClick();
        waitForMessage(mark, "TDSGPaySuccess");
    }

    @Test
    public void aUserWithARefundedOrderRepaysItBeforeTheGameGetsTheUser() {
        // The user logged in by setUp; the refund is filed under this id so the next login finds
        // it.
        long userId = TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId();
        JsonObject refund = new JsonObject();
        refund.addProperty("order_id", 555);
        refund.addProperty("product_id", "gem_60");
        refund.addProperty("currency", "USD");
        refund.addProperty("amount", 0.99);
        refund.addProperty("refund_status", "refund");
        refund.addProperty("platform", "Android");
        JsonArray refunds = new JsonArray();
        refunds.add(refund);
        // One refunded gem_60 order for this user, which the repay flow has to settle before login
        // completes.
        server.refunds.put(userId, refunds);

        AtomicReference<TDSGlobalUser> user = new AtomicReference<>();
        // Logging in again now shows the repay list instead of handing back the user.
        TDSGlobalSDK.loginByType(7, (u, e) -> user.set(u));
        DialogFragment repay = shown(RepayProductListDialogFragment.TAG);
        RecyclerView list = repay.getView().findViewById(id("refundListRecyclerView"));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the RecyclerView makes it create the row view; without that,
        // findViewById cannot find repayTextView.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewById(id("repayTextView")).performClick();
        waitFor(() -> BillingStore.pendingProducts().contains("gem_60"));
        // The login callback has not fired while the repay purchase is still pending.
        assertEquals(null, user.get());

        BillingStore.payPendingPurchase("gem_60");
        // Up to 20 s of polling: each pass runs waitFor once and moves the main looper's clock on
        // by one second, so delayed main-thread work comes due.
        long end = System.currentTimeMillis() + 20000;
        while (user.get() == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // The user arrives only once the repay is paid, and the server's refund list for this user
        // is then empty.
        assertEquals(userId, user.get().getId());
        assertTrue(server.refunds.get(userId).size() == 0);
    }
}

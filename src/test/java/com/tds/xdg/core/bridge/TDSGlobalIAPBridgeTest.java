/*
 * Robolectric tests of the IAP service, and of the core service's share and tracking calls, made
 * through the Bridge as JSON commands whose answers collect in answers. setUp adds one in-app
 * product, gem_60, to BillingStore and registers the core, login and IAP services. It then
 * initialises the SDK and signs in with login type 7, so every test starts with a user. send()
 * fires a command without waiting, while call() waits for the next answer. Purchases are completed
 * by hand through BillingStore.payPendingPurchase, and the server's available flag decides whether
 * a paid order is credited or left for restore.
 */
package com.tds.xdg.core.bridge;

import static com.jallatec.oversea.TDSGCoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.facebook.share.widget.ShareDialog;
import com.tds.common.bridge.Bridge;
import com.tds.tapdb.sdk.TapDB;
import com.tds.xdg.core.tracker.TrackerManager;
import com.tds.xdg.server.XDGServer;
import com.tds.xdg.share.bridge.TwitterShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The global SDK's payment, share and tracking bridge calls as Unity makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSGlobalIAPBridgeTest {

    private XDGServer server;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = XDGServer.start();
        server.available = true;
        server.reset();
        // BillingStore is used through static methods. It is reset and the product added again
        // before each test, so purchases from one test do not leak into the next.
        BillingStore.reset();
        BillingStore.addProduct("gem_60", BillingClient.SkuType.INAPP, "60 gems", 990000, "USD", "$0.99");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new TDSGlobalCoreServiceImpl());
        Bridge.getInstance().register(new TDSGlobalLoginServiceImpl());
        Bridge.getInstance().register(new TDSGlobalIAPServiceImpl());
        assertTrue(call("TDSGlobalCoreService", "initTDSGlobalSDK", "{}").getBoolean("success"));
        // Every test runs with the user signed in by login type 7.
        call("TDSGlobalLoginService", "loginByType", "{\"loginByType\":7}");
    }

    private void send(String service, String method, String args) {
        Bridge.getInstance().execCommand("{\"service\":\"" + service + "\",\"method\":\"" + method + "\",\"args\":" + args + "}",
                answers::add);
    }

    /**
     * Takes the first answer added after sending as the reply. A command sent earlier with send()
     * that answers late would be mistaken for it.
     */
    private JSONObject call(String service, String method, String args) throws Exception {
        int before = answers.size();
        send(service, method, args);
        waitFor(() -> answers.size() > before);
        return new JSONObject(answers.get(before));
    }

    /**
     * Turns call()'s checked exceptions into AssertionError, so the method can serve as a plain
     * condition expression. Each use sends a new restore query.
     */
    private int restoredCount() {
        try {
            return call("TDSGlobalIAPService", "queryRestoredPurchases", "{}").getJSONArray("transactions").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void querySkusAnswersTheKnownProducts() throws Exception {
        // "unknown" is not in the store, so only gem_60 comes back.
        JSONArray products = call("TDSGlobalIAPService", "querySKUWithProductIds",
                "{\"queryWithProductIds\":[\"gem_60\",\"unknown\"]}").getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals("gem_60", products.getJSONObject(0).getString("productId"));
    }

    @Test
    public void payWithProductAnswersTheOrderOnceThePurchaseIsPaidAndRestoreFindsUncreditedOnes() throws Exception {
        int before = answers.size();
        // payWithProduct answers only after payment, so it goes out with send(). The test waits
        // for the billing flow to leave gem_60 pending before paying it.
        send("TDSGlobalIAPService", "payWithProduct",
                "{\"payWithOrderId\":\"tx-9\",\"productId\":\"gem_60\",\"roleId\":\"r\",\"serverId\":\"s\",\"ext\":\"\"}");
        waitFor(() -> BillingStore.pendingProducts().contains("gem_60"));
        BillingStore.payPendingPurchase("gem_60");
        waitFor(() -> answers.size() > before);
        assertEquals("tx-9", new JSONObject(answers.get(before)).getJSONObject("orderInfo").getString("orderId"));
        // Once an order is credited, nothing is left to restore. The count is polled because
        // crediting may finish after the order answer arrives.
        waitFor(() -> restoredCount() == 0);

        int next = answers.size();
        send("TDSGlobalIAPService", "payWithChannel",
                "{\"orderId\":\"tx-10\",\"productId\":\"gem_60\",\"roleId\":\"r\",\"serverId\":\"s\",\"ext\":\"\"}");
        waitFor(() -> BillingStore.pendingProducts().contains("gem_60"));
        // Switching the server off before paying makes the second order fail. payWithChannel then
        // answers with an error, while the purchase stays owned and queryRestoredPurchases lists
        // it.
        server.available = false;
        BillingStore.payPendingPurchase("gem_60");
        waitFor(() -> answers.size() > next);
        assertTrue(new JSONObject(answers.get(next)).has("error"));
        JSONArray owned = call("TDSGlobalIAPService", "queryRestoredPurchases", "{}").getJSONArray("transactions");
        assertEquals(1, owned.length());
        assertEquals("gem_60", owned.getJSONObject(0).getString("productId"));
    }

    @Test
    public void shareAndTrackEventReachTheirStandIns() throws Exception {
        // The posted count is compared with a baseline taken before the call, not with zero.
        int posted = ShareDialog.getPostedContents().size();
        // Share type 0 goes through ShareDialog. The answer reports cancel false, and exactly one
        // more content is posted.
        JSONObject shared = call("TDSGlobalCoreService", "shareWithUriMessage",
                "{\"shareWithType\":0,\"url\":\"https://example.com/s\",\"message\":\"hi\"}");
        assertEquals(false, shared.getBoolean("cancel"));
        assertEquals(posted + 1, ShareDialog.getPostedContents().size());

        // The event is checked right after send() with no waiting, so it must already be recorded
        // when execCommand returns.
        send("TDSGlobalCoreService", "trackEvent", "{\"trackEvent\":\"bridge_event\"}");
        assertTrue(TapDB.events().contains("track bridge_event"));
    }

    @Test
    public void trackRoleGivesTheRoleAndTheServerEachUnderItsOwnName() {
        // Only the events recorded by this call are inspected, through the sublist that starts at
        // the earlier size.
        int before = TapDB.events().size();
        send("TDSGlobalCoreService", "trackRoleWithRoleId",
                "{\"serverId\":\"eu-9\",\"trackRoleWithRoleId\":\"role-404\",\"roleName\":\"Knight\",\"level\":12}");
        List<String> events = TapDB.events().subList(before, TapDB.events().size());
        // The server id arrives as "setServer eu-9" and the role id is kept on TrackerManager,
        // each under its own name rather than swapped.
        assertTrue(events.toString(), events.contains("setServer eu-9"));
        assertEquals("role-404", TrackerManager.getInstance().roleId);
    }

    @Test
    public void twitterShareOpensTheComposerAndItsResultReachesTheCallback() throws Exception {
        Activity activity = Bridge.getInstance().getActivity();
        int before = answers.size();
        send("TDSGlobalCoreService", "shareWithUriMessage",
                "{\"shareWithType\":2,\"url\":\"https://example.com/s\",\"message\":\"hi\"}");
        // Share type 2 starts TwitterShareActivity. The test builds that activity from the
        // recorded intent, takes the composer it started for a result, and checks that "hi"
        // appears in its data or its extras.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterShareActivity.class.getName(), started.getComponent().getClassName());

        TwitterShareActivity share = Robolectric.buildActivity(TwitterShareActivity.class, started).setup().get();
        Intent composer = shadowOf(share).getNextStartedActivityForResult().intent;
        assertTrue(composer.toString(), String.valueOf(composer.getData()).contains("hi")
                || String.valueOf(composer.getExtras()).contains("hi"));
        // Feeding RESULT_OK back to the share activity completes the share. The answer must report
        // cancel false and carry no error.
        shadowOf(share).receiveResult(composer, Activity.RESULT_OK, null);
        waitFor(() -> answers.size() > before);
        assertEquals(false, new JSONObject(answers.get(before)).getBoolean("cancel"));
        assertTrue(!new JSONObject(answers.get(before)).has("error"));
    }

    @Test
    public void lineShareOpensLineWithTheMessageAndWithoutTheAppFailsToTheCallback() throws Exception {
        Activity activity = Bridge.getInstance().getActivity();
        int before = answers.size();
        send("TDSGlobalCoreService", "shareWithUriMessage",
                "{\"shareWithType\":1,\"url\":\"https://example.com/s\",\"message\":\"hi\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/hi", String.valueOf(line.getData()));
        assertEquals("LINE gives no result back", before, answers.size());

        // With checkActivities on, Robolectric throws when no activity resolves an intent. The
        // same share now fails and answers at once, still with cancel false.
        shadowOf(activity.getApplication()).checkActivities(true);
        JSONObject failed = call("TDSGlobalCoreService", "shareWithUriMessage",
                "{\"shareWithType\":1,\"url\":\"https://example.com/s\",\"message\":\"hi\"}");
        assertEquals(false, failed.getBoolean("cancel"));
    }
}

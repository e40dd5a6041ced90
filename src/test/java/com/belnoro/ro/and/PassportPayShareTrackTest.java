/*
 * Tests payment, sharing, tracking and the store-review dialog of OverSeaActivity against a local
 * PassportServer that each test starts with the host's game id and key. Most tests first sign in
 * as a guest through the sign-in screen. They then call the Unity-facing methods and wait with
 * until() for the expected message to Unity, a log line or the server's records. The paid-purchase
 * test installs a fake billing service behind the store's bind intent. It signs the purchase with
 * a freshly generated RSA key whose public half the server holds, so the server's signature check
 * can succeed and the token then gets consumed.
 */
package com.belnoro.ro.and;

import static com.belnoro.ro.and.PassportHost.GAME;
import static com.belnoro.ro.and.PassportHost.KEY;
import static com.belnoro.ro.and.PassportHost.id;
import static com.belnoro.ro.and.PassportHost.initialised;
import static com.belnoro.ro.and.PassportHost.lastMessage;
import static com.belnoro.ro.and.PassportHost.settle;
import static com.belnoro.ro.and.PassportHost.signInScreen;
import static com.belnoro.ro.and.PassportHost.tap;
import static com.belnoro.ro.and.PassportHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.share.widget.ShareDialog;
import com.kakao.kakaostory.KakaoStoryService;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.server.PassportServer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The passport: payment, sharing, tracking, the review alert and activity results. */
@RunWith(RobolectricTestRunner.class)
public class PassportPayShareTrackTest {
    /**
     * A new server per test, so orders, events and accounts never carry over between tests.
     */
    private PassportServer server;

    @Before
    public void startServer() throws Exception {
        server = new PassportServer();
        // Registered before start() with the same id and key that initialised() passes to
        // TXInitSDK.
        server.addGame(GAME, KEY);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The Facebook stand-in keeps the signed-in user for the process, as the SDK keeps it for the app.
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * Leaves the activity signed in as a guest. It waits for the sign-in screen to finish, then
     * settles 300 ms more, so work that follows the sign-in has run before the test goes on.
     */
    private OverSeaActivity signedInGuest() {
        OverSeaActivity activity = initialised();
        Activity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        until(screen::isFinishing);
        settle(300);
        return activity;
    }

    @Test
    public void payWithoutAStoreGoesTheCancelWay() {
        OverSeaActivity activity = signedInGuest();
        // No billing service is bound in this test, so the pay attempt ends with the cancel
        // message and no order reaches the server. The message carries the first argument, mark1,
        // back.
        activity.TXTryPay("mark1", 30, "gem1", "", 300);
        until(() -> lastMessage().equals("TXWY.TXWYPayCancelled(mark1)"));
        assertEquals("TXWY.TXWYPayCancelled(mark1)", lastMessage());
        assertTrue(server.orders().isEmpty());
    }

    /** The game's app with a One store app id set: its lookup of txwysdk_sk finds a string. */
    public static class OneStoreApp extends android.app.Application {
        @Override
        @SuppressWarnings("deprecation")
        public android.content.res.Resources getResources() {
            // Used only through @Config on one test, so the other tests keep the normal
            // application and find no such string.
            android.content.res.Resources base = super.getResources();
            // A fresh Resources is made on every call from the base assets, metrics and
            // configuration, so every lookup except txwysdk_sk answers as the base would.
            return new android.content.res.Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String defType, String defPackage) {
                    // Any non-zero string id will do here; app_name is one the app surely has.
                    return name.equals("txwysdk_sk") ? R.string.app_name : super.getIdentifier(name, defType, defPackage);
                }
            };
        }
    }

    @Test
    @Config(application = OneStoreApp.class)
    public void oneStoreWithoutTheProductGoesTheCancelWay() {
        OverSeaActivity activity = signedInGuest();
        activity.TXTryPay("mark1", 30, "gem1", "", 300);
        until(() -> lastMessage().equals("TXWY.TXWYPayCancelled(mark1)"));
        assertEquals("TXWY.TXWYPayCancelled(mark1)", lastMessage());
        // The cancel must come from the SKIabPayment path, shown by its log line, and not merely
        // from a missing billing service.
        assertTrue(ShadowLog.getLogsForTag("SKIabPayment").stream().anyMatch(l -> l.msg.equals("product not find")));
        assertTrue(server.orders().isEmpty());
    }

    /** The store of this test: sells gem1, and answers a buy only with the purchase the test signs. */
    private static class Store extends IInAppBillingService.Stub {
        /**
         * Tokens in the order consumePurchase received them.
         */
        final List<String> consumed = new ArrayList<>();

        /**
         * Every call answers success: 0 is the billing API's OK code, returned here and by
         * consumePurchase.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        /**
         * Ignores the requested skus and always lists gem1 at 990000 micros in USD.
         */
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle b = new Bundle();
            ArrayList<String> list = new ArrayList<>();
            list.add("{\"productId\":\"gem1\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
            b.putStringArrayList("DETAILS_LIST", list);
            return b;
        }

        /**
         * The pending intent's target does not matter: the activity launches it as an intent
         * sender, and the test only checks that such a request was made.
         */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        /**
         * Empty lists mean the player owns nothing, so no earlier purchase gets in the way of the
         * new one.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        /**
         * Records each token so the test can see the purchase consumed after the server's check.
         */
        public int consumePurchase(int apiVersion, String packageName, String token) {
            consumed.add(token);
            return 0;
        }
    }

    @Test
    public void aPaidPurchaseIsCheckedByTheServerAndConsumed() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The server gets the public key as Base64 of its X.509 encoding; the private key signs
        // the purchase below.
        server.setPubkey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        Store store = new Store();
        // Both the resolve info and the bound service are registered before the activity is
        // launched, so a bind on this intent resolves and connects to store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, store);
        OverSeaActivity activity = signedInGuest();

        // The server id given here is what the order records, as the serverId assertion shows.
        activity.TrackAccount("s1", 20);
        activity.TXTryPay("mark1", 30, "gem1", "", 300);
        // A recorded intent-sender request means the buy flow was launched, and by then the order
        // exists on the server.
        until(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        PassportServer.Order order = server.orders().get(0);
        assertEquals("s1", order.serverId);

        // The player pays: the store signs the purchase of the order.
        String purchase = new JSONObject().put("orderId", "GPA.1").put("productId", "gem1").put("purchaseToken", "tok1")
                .put("developerPayload", new JSONObject().put("orderid", order.id).toString()).toString();
        // The signature covers the exact UTF-8 bytes of the JSON string sent as
        // INAPP_PURCHASE_DATA; changing either one alone makes the check fail. The payload carries
        // the server's order id as a nested JSON string.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(purchase.getBytes("UTF-8"));
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
        // Delivered directly as the billing screen's answer: RESPONSE_CODE 0 with the purchase
        // data and its Base64 signature.
        activity.onActivityResult(0, Activity.RESULT_OK, paid);
        // The success message names the purchase's product id, gem1.
        until(() -> lastMessage().equals("TXWY.TXWYDidPay(gem1)"));
        assertEquals("TXWY.TXWYDidPay(gem1)", lastMessage());
        assertTrue(server.orders().get(0).paid);
        // Consumption comes after the server's answer, so it is awaited separately; exactly one
        // token, tok1, must be consumed.
        until(() -> !store.consumed.isEmpty());
        assertEquals(List.of("tok1"), store.consumed);
    }

    @Test
    public void sharesReachKakaoStoryFacebookAndTwitter() throws Exception {
        OverSeaActivity activity = initialised();
        // An 8 by 8 PNG in the app's files is enough for every share path to read a picture.
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Marking the three apps installed lets each share path find its target app.
        for (String app : new String[]{"com.kakao.story", "com.facebook.katana", "com.twitter.android"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(p);
        }
        // postedStories and getPostedContents are counted before sharing, so the assertions hold
        // whatever earlier tests posted.
        int stories = KakaoStoryService.postedStories().size();
        activity.TXShareImg("Look!", "https://game.example/i.png", "kakao", picture.getPath());
        // The Kakao Story post is done after the looper idles once.
        settle(0);
        assertEquals(stories + 1, KakaoStoryService.postedStories().size());
        assertEquals("Look!", KakaoStoryService.postedStories().get(stories).getContent());

        int posted = ShareDialog.getPostedContents().size();
        // Reset because the Facebook share follows the Kakao share inside the repeat guard.
        SDKTxwyPassport.lastClick = 0;
        activity.TXShareImg("Look!", "https://game.example/i.png", "facebook", picture.getPath());
        until(() -> lastMessage().equals("TXWY.TXWYDidFeed(success)"));
        assertEquals(posted + 1, ShareDialog.getPostedContents().size());

        activity.TXShareImg("Look!", "https://game.example/i.png", "twitter", picture.getPath());
        // Twitter sharing starts an activity in the Twitter package, with the text and the link
        // joined by one space.
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Look! https://game.example/i.png", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void roleAndLevelEventsReachTheTrackers() throws Exception {
        OverSeaActivity activity = signedInGuest();
        // Creating a role and tracking level 5 on server s1 must reach Adjust, AppsFlyer and the
        // passport server.
        activity.AddCreateRoleEvent();
        activity.TrackAccount("s1", 5);
        settle(0);
        List<String> adjust = new ArrayList<>();
        for (AdjustEvent e : Adjust.getTrackedEvents()) adjust.add(e.getEventToken());
        // The list itself is the failure message, so a missing token shows what was tracked
        // instead.
        assertTrue(adjust.toString(), adjust.containsAll(List.of("krqqyf", "nzuxt3")));
        boolean levelled = false;
        // af_level must be the Integer 5, not a string or a long.
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().getLoggedEvents()) levelled |= e.name.equals("af_level_achieved") && Integer.valueOf(5).equals(e.values.get("af_level"));
        assertTrue(levelled);
        // Waits until an event naming server s1 exists, then takes the last event as the level
        // event.
        until(() -> server.events().toString().contains("\"server\":\"s1\""));
        JSONObject level = server.events().get(server.events().size() - 1);
        assertEquals("level", level.getString("type"));
        assertEquals(5, level.getInt("level"));
        assertEquals("s1", level.getString("server"));
    }

    @Test
    public void storeReviewReportsThePlayersChoice() {
        OverSeaActivity activity = initialised();
        // Each pair is the button's resource name and the word the message to Unity must carry;
        // the dialog is shown anew for each choice.
        for (String[] choice : new String[][]{{"TXWY_REVIEW_WAIT", "wait"}, {"TXWY_REVIEW_OK", "review"}}) {
            activity.StoreReview();
            Dialog review = ShadowDialog.getLatestDialog();
            assertTrue(review.isShowing());
            // The click is handled at once, with no settle, and must both message Unity and
            // dismiss the dialog.
            review.findViewById(id(choice[0])).performClick();
            assertEquals("TXWY.TXWYStoreReview(" + choice[1] + ")", lastMessage());
            assertFalse(review.isShowing());
        }
    }

}

/*
 * Static bridge between the Unity player and the passport SDK. Unity calls these methods with its
 * activity, and each one forwards to SDKTxwyPassport or starts the passport's MainActivity.
 * Asynchronous outcomes come back as UnitySendMessage calls to one object. serverId and level are
 * static state: TrackAccount writes them and tryPay reads them. Until TrackAccount has run, a
 * payment goes out with an empty server and level 1.
 */
package com.belnoro.ro.and;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometUtility;
import com.unity3d.player.UnityPlayer;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TXWY passport as Unity's activity uses it: each call hands on to SDKTxwyPassport, and each
 * answer goes back to Unity's "TXWY" object (TXWYDidPassport, TXWYDidPay, TXWYPayCancelled,
 * TXWYDidFeed, TXWYStoreReview). The server and level of the last TrackAccount go with payments.
 */
public class TXWYSDK {
    /**
     * UnitySendMessage finds its receiver by GameObject name, so this must match the object in the
     * Unity scene.
     */
    private static final String UNITY_OBJECT = "TXWY";
    /**
     * Written only by TrackAccount; it stays empty until TrackAccount has run.
     */
    private static String serverId = "";
    /**
     * Written only by TrackAccount; it stays 1 until TrackAccount has run.
     */
    private static int level = 1;

    public static void initSDK(Activity activity, String gameId, String secretKey, String channel, String language) {
        SDKTxwyPassport.setAppInfo(activity, gameId, secretKey, channel);
        SDKTxwyPassport.setLanguage(activity, language);
    }

    public static void signIn(Activity activity) {
        final Activity host = activity;
        // The delegate reads the account back through getPassPortInfo rather than receiving it
        // from the callback.
        SDKTxwyPassport.signIn(activity, new SDKTxwyPassport.SignInDelegete() {
            @Override
            public void txwyDidPassport() {
                String info;
                try {
                    info = getPassPortInfo(host);
                } catch (JSONException e) {
                    // A JSON failure still notifies Unity, with the same empty string that means
                    // no one is signed in, so Unity cannot tell the two cases apart.
                    info = "";
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYDidPassport", info);
            }
        });
    }

    public static void signOut(Activity activity) {
        SDKTxwyPassport.signOut(activity);
    }

    /** The signed-in account as JSON, or "" when no one is signed in. */
    public static String getPassPortInfo(Activity activity) throws JSONException {
        SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(activity);
        if (info == null) return "";
        // These keys are what Unity parses. uid goes out as a JSON number and the two flags go out
        // as JSON booleans.
        JSONObject json = new JSONObject();
        json.put("uid", info.uid);
        json.put("sid", info.sid);
        json.put("uname", info.uname);
        json.put("isGuest", info.isGuest);
        json.put("isBindPhoneNum", info.isBindPhoneNum);
        json.put("platform_uid", info.platform_uid);
        return json.toString();
    }

    public static void enterUserCenter(Activity activity, String serverId, String roleId, String roleName) {
        openPage(activity, "userCenter", serverId, roleId, roleName);
    }

    public static void enterBugReport(Activity activity, String serverId, String roleId, String roleName) {
        openPage(activity, "bugReport", serverId, roleId, roleName);
    }

    /** The passport's account pages run in its own activity; the role's name is the nickname shown there. */
    private static void openPage(Activity activity, String type, String serverId, String roleId, String roleName) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("svrId", serverId);
        intent.putExtra("roleId", roleId);
        intent.putExtra("nickname", roleName);
        intent.putExtra("version", CometUtility.getVersion(activity));
        activity.startActivity(intent);
    }

    /**
     * The payment carries the serverId and level last stored by TrackAccount, not values from the
     * caller. Success reports the productId and cancellation reports the userData, so Unity must
     * match each message to its payment by those values.
     */
    public static void tryPay(Activity activity, final String userData, int productMoney, final String productId, String productUrl, int zmoney) {
        SDKTxwyPassport.payWithProductID(activity, productId, serverId, userData, level, new SDKTxwyPassport.PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYDidPay", productId);
            }

            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYPayCancelled", userData);
            }
        });
    }

    /**
     * One delegate is shared by every feed call, so each feed result reaches Unity the same way,
     * as the post id.
     */
    private static final SDKTxwyPassport.feedDelegete feedDelegete = new SDKTxwyPassport.feedDelegete() {
        @Override
        public void txwyDidFeed(String post_id) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYDidFeed", post_id);
        }
    };

    public static void shareSimpleMsg(Activity activity, String text, String imgUrl) throws MalformedURLException {
        // Parsing the URL makes a malformed imgUrl throw MalformedURLException to the caller
        // before anything is shared.
        SDKTxwyPassport.feedWithLink(activity, new URL(imgUrl).toString(), feedDelegete);
    }

    /** Shares the picture at pathStr to the platform named (facebook, twitter, kakao or line). */
    public static void shareImg(Activity activity, String text, String imgUrl, String sharePlatform, String pathStr) throws MalformedURLException {
        // The URL is parsed first, so a bad imgUrl throws even for the facebook and kakao
        // branches, which do not use it.
        URL url = new URL(imgUrl);
        // decodeFile returns null when the file cannot be decoded, and that null bitmap is passed
        // on as is.
        Bitmap bitmap = BitmapFactory.decodeFile(pathStr);
        // Platform names are matched ignoring case. An unknown name does nothing and reports
        // nothing. Only the facebook branch passes feedDelegete, so only it can send TXWYDidFeed.
        if ("facebook".equalsIgnoreCase(sharePlatform)) {
            SDKTxwyPassport.feedWithImage(activity, bitmap, feedDelegete);
        } else if ("twitter".equalsIgnoreCase(sharePlatform)) {
            SDKTxwyPassport.twitterFeed(activity, text, url, bitmap);
        } else if ("kakao".equalsIgnoreCase(sharePlatform)) {
            SDKTxwyPassport.kakaoFeed(activity, text, bitmap);
        } else if ("line".equalsIgnoreCase(sharePlatform)) {
            SDKTxwyPassport.shareToLine(activity, text, url);
        }
    }

    public static void AddCreateRoleEvent(Activity activity) {
        SDKTxwyPassport.evtCreateRole(activity);
    }

    /**
     * The values are stored before they are forwarded, so tryPay always uses the most recent
     * call's server and level.
     */
    public static void TrackAccount(Activity activity, String pid, int role) {
        serverId = pid;
        level = role;
        SDKTxwyPassport.trackAccount(activity, pid, role);
    }

    public static void StoreReview(Activity activity) {
        // Each of the three buttons reports a fixed word to Unity under the same method name.
        SDKTxwyPassport.storeReview(activity, new SDKTxwyPassport.storeReviewListener() {
            @Override
            public void onClickReview() {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYStoreReview", "review");
            }

            @Override
            public void onClickRefuse() {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYStoreReview", "refuse");
            }

            @Override
            public void onClickWait() {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "TXWYStoreReview", "wait");
            }
        });
    }
}

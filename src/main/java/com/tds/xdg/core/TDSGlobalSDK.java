/*
 * Static entry point for the game: each method forwards to the shared object from
 * AbstractTDS.instance(), so every call acts on the same TDSGlobalCore. Most methods pass their
 * arguments straight through. The few that don't are setLanguage, which checks initialization
 * first; report, which supplies a fixed extra; trackRole, whose parameter order differs; and
 * openUserCenter, which maps to openAccountSafeCenter. No method here holds state of its own.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.util.List;
import java.util.Map;

public class TDSGlobalSDK {

    /**
     * Only setLanguage below checks that this call has been made; the other methods forward
     * whether or not init has run.
     */
    public static void init(Activity activity, TDSGlobalInitCallback callback) {
        AbstractTDS.instance().init(activity, callback);
    }

    /**
     * The version is a fixed string in the code, not read from build metadata, so it must be
     * edited by hand with each release.
     */
    public static String getVersionName() {
        return "1.3.0 ( 10300000 )";
    }

    public static void login(Callback<TDSGlobalUser> callback) {
        AbstractTDS.instance().login(callback);
    }

    public static void loginByType(int loginType, Callback<TDSGlobalUser> callback) {
        AbstractTDS.instance().loginByType(loginType, callback);
    }

    public static void logout() {
        AbstractTDS.instance().logout();
    }

    /**
     * Forwards to openAccountSafeCenter; the public name and the abstract name differ.
     */
    public static void openUserCenter() {
        AbstractTDS.instance().openAccountSafeCenter();
    }

    public static boolean isInitialized() {
        return AbstractTDS.instance().isInitialized();
    }

    public static void setLanguage(int langType) {
        // A call made before init is dropped with only a debug log, and the caller gets no signal
        // that the language was not set.
        if (!isInitialized()) {
            TDSLogger.d("TDS must be init before set language!");
            return;
        }
        AbstractTDS.instance().setLanguage(langType);
    }

    public static void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback callback){
        AbstractTDS.instance().addUserStatusChangeCallback(callback);
    }

    public static void getUser(Callback<TDSGlobalUser> callback) {
        AbstractTDS.instance().getUser(callback);
    }

    public static void share(int shareType, String shareContent, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(shareType, shareContent, callback);
    }

    public static void share(int shareType, String shareContent, String shareTitle, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(shareType, shareContent, shareTitle, callback);
    }

    public static void share(int shareType, Bitmap image, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(shareType, image, callback);
    }

    public static void share(int shareType, Uri videoUri, TDSGlobalShareCallback callback) {
        AbstractTDS.instance().share(shareType, videoUri, callback);
    }

    public static void payWithChannel(String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().payWithChannel(orderId, productId, price, currency, promotionCode, callback);
    }

    public static void payWithProduct(String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().payWithProduct(orderId, productId, price, currency, promotionCode, callback);
    }

    /**
     * The second argument, named productId here, is passed as the abstract method's paramJson
     * parameter.
     */
    public static void payWithWeb(String orderId, String productId, TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().payWithWeb(orderId, productId, callback);
    }

    public static void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>> callback) {
        AbstractTDS.instance().queryWithProductIds(productIds, callback);
    }

    public static void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> callback) {
        AbstractTDS.instance().queryRestoredPurchases(callback);
    }

    public static void restorePurchase(TDSGlobalTransactionInfo warpInfo, String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback) {
        AbstractTDS.instance().restorePurchase(warpInfo, orderId, productId, price, currency, promotionCode, callback);
    }

    public static void report(String key, String extraJson, String value) {
        // The fourth argument of the abstract report is always an empty string when called through
        // here.
        AbstractTDS.instance().report(key, extraJson, value, "");
    }

    /**
     * The public order is (roleId, accountId, roleName, userLevel) while the abstract method takes
     * (roleId, roleName, accountId, userLevel); the call swaps them so each value reaches its
     * matching parameter.
     */
    public static void trackRole(String roleId, String accountId, String roleName, int userLevel) {
        AbstractTDS.instance().trackRole(roleId, roleName,accountId,userLevel);
    }

    public static void trackUser(String userId) {
        AbstractTDS.instance().trackUser(userId);
    }

    /**
     * One trackEvent overload takes an extra map and the other takes only the name; each forwards
     * to the matching abstract overload.
     */
    public static void trackEvent(String eventName, Map<String, Object> extra) {
        AbstractTDS.instance().trackEvent(eventName, extra);
    }

    public static void trackEvent(String eventName) {
        AbstractTDS.instance().trackEvent(eventName);
    }

    /**
     * eventCompletedTutorial, eventCreateRole and trackAchievement take no arguments, so any data
     * they report has to come from the core instance.
     */
    public static void eventCompletedTutorial() {
        AbstractTDS.instance().eventCompletedTutorial();
    }

    public static void eventCreateRole() {
        AbstractTDS.instance().eventCreateRole();
    }

    public static void trackAchievement() {
        AbstractTDS.instance().trackAchievement();
    }

    public static void setCurrentUserPushServiceEnable(boolean pushServiceEnable) {
        AbstractTDS.instance().setCurrentUserPushServiceEnable(pushServiceEnable);
    }

    public static boolean isCurrentUserPushServiceEnable() {
        return AbstractTDS.instance().isCurrentUserPushServiceEnable();
    }

    /**
     * Returns whatever callback the core instance holds, presumably the one registered through
     * addUserStatusChangeCallback.
     */
    public static TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback() {
        return AbstractTDS.instance().getUserStatusChangeCallback();
    }

    public static void storeReview() {
        AbstractTDS.instance().storeReview();
    }
}

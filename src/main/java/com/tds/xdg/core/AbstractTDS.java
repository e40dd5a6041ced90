/*
 * Declares the whole SDK surface as abstract methods: init, login, user state, sharing, payment
 * and restore, reporting, push settings and tracking. instance() gives every caller the same
 * object, a TDSGlobalCore held in a nested class. That object is created when Holder is first
 * initialized, which happens on the first instance() call, and the JVM's class-initialization
 * locking ensures only one is built even if threads race.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.util.List;
import java.util.Map;

abstract public class AbstractTDS {

    /**
     * The callback receives a single boolean when initialization reports back.
     */
    abstract public void init(Activity activity, TDSGlobalInitCallback callback);

    abstract public void login(Callback<TDSGlobalUser> callback);

    abstract public void loginByType(int loginType, Callback<TDSGlobalUser> callback);

    abstract public void logout();

    abstract public void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback callback);

    abstract public void openAccountSafeCenter();

    abstract public boolean isInitialized();

    abstract public void setLanguage(int langType);

    abstract public void getUser(Callback<TDSGlobalUser> callback);

    /**
     * The share overloads differ only in payload (plain text, text with a title, a Bitmap or a
     * video Uri), so overload resolution picks the method by argument type.
     */
    abstract public void share(int shareType, String shareContent, TDSGlobalShareCallback callback);

    abstract public void share(int shareType, String shareContent, String shareTitle, TDSGlobalShareCallback callback);

    abstract public void share(int shareType, Bitmap image, TDSGlobalShareCallback callback);

    abstract public void share(int shareType, Uri videoUri, TDSGlobalShareCallback callback);

    abstract public void payWithChannel(String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback);

    abstract public void payWithProduct(String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback);

    abstract public void payWithWeb(String orderId, String paramJson, TDSGlobalPaymentCallback<Object> callback);

    abstract public void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>> callback);

    abstract public void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> callback);

    /**
     * Restoring takes the transaction info from queryRestoredPurchases along with the same order
     * fields the pay methods use.
     */
    abstract public void restorePurchase(TDSGlobalTransactionInfo warpInfo, String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback);

    /**
     * extra is a separate parameter; TDSGlobalSDK.report always passes an empty string for it.
     */
    abstract public void report(String key, String extraJson, String value, String extra);

    abstract public void setCurrentUserPushServiceEnable(boolean pushServiceEnable);

    abstract public boolean isCurrentUserPushServiceEnable();

    abstract public TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback();

    abstract public void trackRole(String roleId, String roleName, String accountId, int userLevel);

    abstract public void trackUser(String userId);

    abstract public void trackEvent(String eventName, Map<String, Object> extra);

    abstract public void trackEvent(String eventName);

    abstract public void eventCompletedTutorial();

    abstract public void eventCreateRole();

    abstract public void trackAchievement();

    abstract public void storeReview();

    /**
     * Reading Holder.sInstance here is what triggers Holder's class initialization and so the
     * creation of the one TDSGlobalCore.
     */
    public static AbstractTDS instance() {
        return AbstractTDS.Holder.sInstance;
    }

    /**
     * Holder exists to delay building TDSGlobalCore until instance() is first called, rather than
     * when AbstractTDS itself is loaded.
     */
    static class Holder {
        private static AbstractTDS sInstance = new TDSGlobalCore();
    }
}

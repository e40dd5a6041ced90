/*
 * startSetup binds the store's billing service asynchronously and sets mSetupDone, which every
 * other public call checks first and throws on if it is false. A purchase goes through
 * launchPurchaseFlow, which remembers the request code and listener, and then through
 * handleActivityResult, which must receive the activity result to finish it. Inventory queries and
 * consumption each run their blocking service calls on a new thread and post the listener back to
 * the main looper. The setup and purchase listeners run on whichever thread delivered the result.
 */
package com.soldevel.passport.sdk.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (version 3) for the passport's payments: binds the store's billing
 * service, queries products and owned purchases, runs the buy flow and consumes a purchase. Every
 * purchase the store reports must carry a valid signature of the game's public key (from the
 * passport server); an unsigned or wrongly signed one is refused.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Codes from -1000 down belong to this helper. Being negative, they never collide with the
     * store's response codes, which are zero or positive.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These Bundle keys are defined by the billing service's protocol and must match it exactly.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final String TAG = "SDK IabHelper";
    /**
     * Uses the application context so the service binding is not tied to the activity that created
     * the helper.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Asynchronous results are posted here, so query and consume listeners always run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only between a passed support check and a service disconnect.
     */
    private boolean mSetupDone = false;
    /**
     * Request code and listener of the one buy flow in progress. Launching a second flow before
     * the first finishes replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A repeat call after a successful setup answers at once without binding again.
        if (mSetupDone) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            return;
        }
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // 3 is the billing API version. A non-OK answer leaves mSetupDone false, but
                    // the service stays bound.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Setup is marked done only after the support check passes, so a service that
                // connects but is unsupported never enables purchases.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect every public call throws until startSetup succeeds again.
                mService = null;
                mSetupDone = false;
            }
        };
        // Fails fast when no billing service is installed, and bindService is tried only when one
        // is. A failure in either check reports billing unavailable. On success nothing is
        // reported here, because the listener fires later from onServiceConnected.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws instead of reporting through the listener, so callers must wait for setup to
        // finish.
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The listener is stored only once a buy intent exists, so failures before this point
            // never reach handleActivityResult.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back to act.onActivityResult with this request code, and that
            // method must pass it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Takes the store's answer to the buy flow; false when the result is not the buy flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request, or a second delivery after the listener has been cleared,
        // is left to other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before any callback, so each buy flow reports exactly once.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Success needs both RESULT_OK and an OK store code, and a missing RESPONSE_CODE counts as
        // OK.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // The purchase was parsed before this check, so a failed signature still reports its
            // sku and hands the purchase to the listener, but with VERIFICATION_FAILED.
            if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // RESULT_OK with a non-OK store code reports that code; for example, code 4 reports 4.
            // Any other activity result reports the helper's unknown-response code.
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_OK ? responseCode : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchashing item."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    // Owned purchases are queried first. Product details are queried only when
                    // requested with a list, and only after the purchase query succeeded.
                    int r = queryPurchases(inv);
                    if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreSkus != null) r = querySkuDetails(inv, moreSkus);
                    if (r != BILLING_RESPONSE_RESULT_OK) result = new IabResult(r, "Error refreshing inventory (querying owned items).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The listener receives the inventory only on success, and null on any error.
                final Inventory finalInv = result.isSuccess() ? inv : null;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A purchase without a token fails without calling the service.
                if (token == null || token.isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        // The service call blocks, which is why consumption runs on its own
                        // thread.
                        int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through owned items. Each reply may carry a continuation token, and the loop ends
        // when that token is null or empty.
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < dataList.size(); i++) {
                // Data and signatures are paired by index. A purchase that fails verification is
                // logged and left out of the inventory rather than reported as an error.
                if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                } else {
                    LogUtil.d(TAG, "Purchase signature verification FAILED for " + dataList.get(i));
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && !continueToken.isEmpty());
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // The list is copied because the Bundle needs an ArrayList and the caller may pass any
        // List.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        // A reply without the details list is an error even when its code says OK, in which case
        // it maps to BAD_RESPONSE.
        if (!details.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        // Each entry is one product's JSON. A malformed entry throws JSONException, which
        // queryInventoryAsync reports as BAD_RESPONSE.
        for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    static int getResponseCodeFromBundle(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        // A null bundle and a missing key both count as OK. A Long is narrowed to int, and any
        // other type gives BAD_RESPONSE.
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    static int getResponseCodeFromIntent(Intent i) {
        return getResponseCodeFromBundle(i.getExtras());
    }

    /** True only when the signature is the key's SHA1withRSA signature of the purchase data. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A missing key, data or signature fails without throwing, and so does an empty key, so
        // with no key configured every purchase is rejected.
        if (base64PublicKey == null || base64PublicKey.isEmpty() || signedData == null || signature == null) return false;
        try {
            // The key is a Base64 X.509 public key. Any decoding, key or signature error is caught
            // below and counts as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Only the listed codes have text. Every other code, such as -1001, comes back as the number
     * followed by ":Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            default: return code + ":Unknown";
        }
    }
}

/*
 * Drives one in-app purchase through the billing helper and reports the outcome to a payment
 * listener. payWithProductID builds an instance, which becomes the static current instance, and
 * startPayment sets up billing and queries the product. It then either resubmits an owned,
 * unconsumed purchase or asks the pay server for an order ID, launches the purchase flow with that
 * ID as payload, and posts the signed receipt to the server. Only a server acceptance leads to
 * finishPay, which consumes the purchase. A rejection schedules rePayment attempts on a
 * HandlerThread, counted by the static interval and times fields that fresh instances share. Every
 * terminal path goes through invoke, which clears the current instance on the UI thread.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.soldevel.passport.sdk.billing.IabHelper;
import com.soldevel.passport.sdk.billing.IabResult;
import com.soldevel.passport.sdk.billing.Inventory;
import com.soldevel.passport.sdk.billing.Purchase;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabPayment {

    /**
     * Set by every constructor and cleared by invoke, finalize and the not-logged-in branch of
     * rePayment; the retry handler creates a new instance only while this is null.
     */
    static private IabPayment ourInstance = null;
    private IabHelper mIabHelper;
    /**
     * Guards startPayment so setup and the inventory query run at most once per instance.
     */
    private boolean mSetupDone;
    private Activity mActivity;

    private SDKTxwyPassport.PaymentListener mListener;

    private Inventory mInventory;

    /**
     * Purchase currently being verified; submit stores it and finishPay consumes it after the
     * server accepts the receipt.
     */
    private Purchase mPurchase;
    private SkuDetails mDetails;
    /**
     * Server ID, mark, level and product ID come from payWithProductID and are sent with the order
     * request; rePayment may overwrite mProductID with an owned SKU.
     */
    private String mSvrID;
    private String mMark;
    private String mOrderID;
    private String mProductID;
    private int mLevel;
    /**
     * True in retry mode: a server rejection then shows no toast, and finishPay shows the retry
     * dialog or toast instead of the success message; set by init and after the first rejected
     * submit.
     */
    private boolean isRepayment = false;
    /**
     * Seconds between receipt resubmissions, taken from the order response; static so the value
     * survives across the new instances that the retry handler creates.
     */
    private static int interval = 0;
    /**
     * Remaining retry attempts, set to 10 when a positive interval arrives and decremented once
     * per rePayment; no further retry is scheduled once it reaches 0.
     */
    private static int times = 0;
    private Handler handler;
    private HandlerThread myHandlerThread;

    @Override
    protected void finalize() {
        // Clears the static reference only while it still points at this object, so a newer
        // registered instance is left in place.
        if (ourInstance == this) {
            ourInstance = null;
        }
    }


    /**
     * Registers itself as the current instance at once; billing setup is deferred until
     * startPayment or rePayment calls startSetup.
     */
    public IabPayment(Activity activity) {
        ourInstance = this;
        mSetupDone = false;
        mIabHelper = new IabHelper(activity, CometUtility.getIABPubkey(activity));
        mActivity = activity;
    }

    public static IabPayment getInstance() {
        return ourInstance;
    }

    /**
     * Resets both retry counters and enters retry mode; quitting the looper stops a pending retry,
     * because a message sent to a quit looper after the sleep is never handled.
     */
    public void init() {
        interval = 0;
        times = 0;
        isRepayment = true;
        if (myHandlerThread != null) {
            myHandlerThread.quit();
        }
    }

    /**
     * All fields are assigned before startPayment because its asynchronous callbacks read them;
     * the returned instance must receive onActivityResult calls.
     */
    public static IabPayment payWithProductID(Activity activity, String productID, String svrId, String mark, int level, SDKTxwyPassport.PaymentListener listener) {
        IabPayment helper = new IabPayment(activity);
        helper.mListener = listener;
        helper.mSvrID = svrId;
        helper.mMark = mark;
        helper.mLevel = level;
        helper.mProductID = productID;
        helper.startPayment();
        return helper;
    }

    /**
     * Runs the network request on a new worker thread and needs mDetails already set, which
     * startPayment does before calling it; the amount and currency come from the SKU details, the
     * rest from stored preferences.
     */
    public void getOrderID() {
        new Thread() {
            public void run() {
                String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&device_id=%s&adid=%s&pid=%s&l=%s",
                        mDetails.getAmount(),
                        CometUtility.urlencode(mDetails.getCur()),
                        SP.getString(mActivity, Constants.APPID, ""),
                        CometUtility.urlencode(mSvrID),
                        "" + SP.getInt(mActivity, Constants.UID, 0),
                        CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
                        SP.getString(mActivity, Constants.XD_UNAME, ""),
                        CometUtility.urlencode(mMark),
                        mLevel,
                        CometUtility.urlencode(CometPassport.SDK_Ver), CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID, "")),
                        CometUtility.urlencode(SP.getString(mActivity, Constants.ADVERTISING_ID, "")),
                        CometUtility.urlencode(mProductID),
                        CometUtility.urlencode(SP.getString(mActivity, Constants.LANGUAGE,
                                ""))
                );
                // The sandbox endpoint replaces the normal one only when the stored APPID equals
                // this exact value.
                String get_order = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(mActivity));
                if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
                    get_order = String.format("http://%s/pay/sandbox/getorder.ashx?", CometOptions.getPayHost(mActivity));
                }
                JSONObject json = HttpHelper.get(get_order + post, mActivity);
                LogUtil.d("SDK", get_order + post);
                LogUtil.d("SDK", json.toString());
                iabLog("get order" + json.toString(), "");
                // ret starts at 0, so a response carrying neither "ret" nor "code" counts as
                // success; when both keys are present "code" is read last and wins.
                int ret = 0;

                if (json.has("ret")) {
                    try {
                        ret = json.getInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("code")) {
                    try {
                        ret = json.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 重拉单间隔
                if (json.has("interval")) {
                    try {
                        interval = json.getInt("interval") <= 0 || json.getInt("interval") > 20 ?
                                json.getInt("interval") : 20;
                        // A positive interval arms ten retry attempts, which rePayment counts down
                        // and myHandler checks before it schedules one.
                        if (interval > 0) {
                            times = 10;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On success the message field carries the order ID; "Msg" is read after "msg" and
                // overrides it.
                String msg = "";
                if (json.has("msg")) {
                    try {
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("Msg")) {
                    try {
                        msg = json.getString("Msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A server error shows the server's message as a toast and cancels through the
                // listener.
                if (ret != 0) {
                    XDHelper.showToast(mActivity, msg);
                    invoke(false);
                    return;
                }

                mOrderID = msg;
                // An empty message means no order ID was issued, so the flow is cancelled without
                // a toast.
                if (mOrderID.isEmpty()) {
                    invoke(false);
                    return;
                }

                // Still on the worker thread here; perperPay starts the purchase flow with the
                // order ID just stored.
                perperPay();
            }
        }.start();
    }

    /**
     * The host activity must forward its results here, or the purchase flow never calls back; the
     * return value tells whether the helper handled the request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the order ID as {"orderid": ...} in the developer payload, so submit and rePayment can
     * read it back from the purchase later; request code 0 is passed to the flow.
     */
    public void perperPay() {

        try {
            JSONObject json = new JSONObject();
            try {
                json.put("orderid", mOrderID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String payLoad = json.toString();

            mIabHelper.launchPurchaseFlow(mActivity, this.mProductID, 0, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    LogUtil.d("SDK", String.format("Purchase finished: [%d]%s , purchase: %s", result.getResponse(), result, purchase));

                    if (result.isFailure()) {
                        // This response code cancels quietly, with no error toast and no remote
                        // log.
                        if (result.getResponse() == -1005) {
                            invoke(false);
                            return;
                        }
                        // For the static test product "android.test.purchased", a failure falls
                        // through to submit; every other product shows error "02-<code>", for
                        // example "02-6", and cancels.
                        if (!mProductID.equals("android.test.purchased")) {
                            iabLog("error02:", result.getMessage().toString() + "---" + result.getResponse());
                            showFail("02-" + result.getResponse());
                            invoke(false);
                            return;
                        }
                    }


                    iabLog("pay success", "");
                    // A successful purchase goes straight to server verification; it is consumed
                    // only after the server accepts it.
                    submit(purchase);
                }
            }, payLoad);


        } catch (IllegalStateException e) {
            // Raised by the launch call itself; only a retry toast appears here and the listener
            // is not called on this path.
            XDHelper.showToast(mActivity, mActivity.getResources().getString(XDHelper.getIdentifier(mActivity, "MSG_PAYMENT_RETRY", "string")));
        }
    }

    public void startPayment() {

        if (mSetupDone) {
            return;
        }
        mSetupDone = true;
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A setup failure shows error "01", logs the result remotely and cancels.
                if (result.isFailure()) {
                    LogUtil.d("SDK", "Problem setting up in-app billing: " + result);
                    showFail("01");
                    iabLog("error01:", "mProductID:" + mProductID + "pubkey:" + CometUtility.getIABPubkey(mActivity) + result.getMessage() + "---" + result.getResponse());
                    invoke(false);
                    return;
                }

                LogUtil.d("SDK", "Setup successful. Querying inventory.");

                List<String> productIDs = new ArrayList<String>();
                productIDs.add(mProductID);

                // Queries the inventory together with SKU details, but only for the requested
                // product.
                mIabHelper.queryInventoryAsync(true, productIDs, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(final IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            LogUtil.d("SDK", "Query inventory failed: " + result);
                            showFail("04");
                            iabLog("error04:", "mProductID:" + mProductID + "pubkey:" + CometUtility.getIABPubkey
                                    (mActivity) + result.getMessage() + "---" + result.getResponse());

                            invoke(false);
                            return;
                        }

                        mInventory = inventory;

                        LogUtil.d("SDK", "Query inventory success.");

                        // Any owned purchase is resubmitted before a new one starts, even for
                        // another SKU: if "a" is owned while "b" is requested, "a" is submitted
                        // and mDetails still holds the details of "b".
                        if (!inventory.getAllOwnedSkus().isEmpty()) {
                            List<String> skus = inventory.getAllOwnedSkus();
                            for (String sku : skus) {
                                Purchase item = inventory.getPurchase(sku);
                                if (item != null) {
                                    LogUtil.d("SDK", "Show Repayment message.");

                                    mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            XDHelper.showToast(mActivity, mActivity.getResources().getString(XDHelper
                                                    .getIdentifier(mActivity, "ERROR_PAY_RETRY", "string")));
                                        }
                                    });

                                    mDetails = mInventory.getSkuDetails(mProductID);
                                    submit(item);
                                    return;
                                }
                            }
                        }

                        // A null here means the store returned no details for the requested
                        // product, which leads to error "10" and a cancel.
                        mDetails = mInventory.getSkuDetails(mProductID);
                        if (mDetails == null) {
                            LogUtil.d("SDK", "mDetails is null");
                            showFail("10");
                            iabLog("error10:", result.getMessage() + "---" + result.getResponse());
                            invoke(false);
                            return;
                        }

                        LogUtil.d("SDK", "Getting Order ID.");

                        // getOrderID leads on to perperPay and the purchase flow.
                        getOrderID();
                    }
                });
            }
        });
    }


    /**
     * Resubmits an owned, unconsumed purchase after a rejected receipt; the helper's own
     * startSetup is called again because the retry handler calls this on a fresh instance.
     */
    public void rePayment() {
        LogUtil.d("SDK", "rePayment begin");

        // finishPay stores "false" when consumption returns a given response code, which turns
        // every later retry into a silent no-op.
        if (SP.getString(mActivity, Constants.CAN_REPAYMENT, "true").equals("false")) {
            return;
        }
        // 未登陆用户不拉单 直接返回
        if (SP.getInt(mActivity, Constants.UID, 0) == 0) {
            // Without a logged-in user the retry chain stops: both counters are reset and the
            // current instance is cleared, and the listener is not notified.
            interval = 0;
            times = 0;
            ourInstance = null;
            LogUtil.d("SDK", "rePayment user not login");
            return;
        }
        // 确认重拉单次数
        if (times != 0) {
            // Counts this attempt. With times at 1 it drops to 0, so a further rejection makes
            // myHandler schedule nothing; starting from 10, at most ten retries run.
            times--;
        }
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    LogUtil.d("SDK", "Problem setting up in-app billing: " + result);
                    invoke(false);
                    return;
                }
                LogUtil.d("SDK", "Setup successful. Querying inventory.");

                // Queries only the owned purchases, without any SKU details.
                mIabHelper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(final IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            LogUtil.d("SDK", "Query inventory failed: " + result);
                            invoke(false);
                            return;
                        }

                        mInventory = inventory;

                        LogUtil.d("SDK", "Query inventory success.");

                        LogUtil.d("SDK", result.toString());

                        LogUtil.d("SDK", inventory.getAllOwnedSkus().toString());
                        // Nothing owned means nothing to resubmit, so the listener gets a cancel.
                        if (inventory.getAllOwnedSkus().isEmpty()) {
                            invoke(false);
                            return;
                        }

                        LogUtil.d("SDK", "Query inventory success122.");
                        List<String> skus = inventory.getAllOwnedSkus();
                        for (String sku : skus) {
                            Purchase item = inventory.getPurchase(sku);
                            if (item != null) {
                                LogUtil.d("SDK", "Show Repayment message.");
                                // The first owned SKU with purchase data becomes the product ID,
                                // which later decides the sandbox flag and the product reported to
                                // ThirdParty.
                                mProductID = sku;
                                mDetails = mInventory.getSkuDetails(mProductID);
                                try {

                                    if (mOrderID == null || mOrderID.length() == 0) {
                                        JSONObject json = new JSONObject(mPurchase.getDeveloperPayload());
                                        if (json.has("orderid")) {
                                            mOrderID = json.getString("orderid");
                                        }
                                    }

                                } catch (Exception e) {

                                }
                                iabLog("rePayment", "");
                                // Only the first matching purchase is resubmitted; any others wait
                                // for a later run.
                                submit(item);
                                return;
                            }
                        }
                        invoke(false);

                    }
                });
            }
        });
    }

    /**
     * Fills the ERROR_INFO string resource with the code, for example "02-6" or "10", and shows it
     * as a toast.
     */
    private void showFail(String code) {
        String err_info = mActivity.getResources().getString(XDHelper.getIdentifier(mActivity, "ERROR_INFO",
                "string"));
        XDHelper.showToast(mActivity, String.format(err_info, code));
    }

    /**
     * Stores the purchase for finishPay, then wraps the purchase's original JSON and its signature
     * into one receipt object for the server.
     */
    private void submit(final Purchase purchase) {
        mPurchase = purchase;

        final String receipt;
        try {
            JSONObject json = new JSONObject();

            json.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
            json.put("INAPP_DATA_SIGNATURE", purchase.getSignature());

            receipt = json.toString();
        } catch (JSONException e) {
            // If the receipt cannot be built, it is logged remotely, error "06" is shown and the
            // flow is cancelled.
            e.printStackTrace();
            iabLog("fail:" + purchase.getOriginalJson(), "");
            showFail("06");
            invoke(false);
            return;
        }


        try {

            // Recovers the order ID from the developer payload when none is set yet, as when an
            // owned purchase is resubmitted; a parse failure is ignored and leaves mOrderID
            // unchanged.
            if (mOrderID == null || mOrderID.length() == 0) {
                JSONObject json = new JSONObject(mPurchase.getDeveloperPayload());
                if (json.has("orderid")) {
                    mOrderID = json.getString("orderid");
                }
            }

        } catch (Exception e) {

        }

        // The remote log gets the purchase's own order ID as ggid, next to the server order ID.
        iabLog("success:" + purchase.getOriginalJson(), mPurchase.getOrderId());

        // Verification runs on a worker thread; only the final callback returns to the UI thread.
        new Thread() {
            public void run() {
                // The sandbox flag is 1 only for the static test product, else 0.
                String post = String.format(CometOptions.lang, "receipt=%s&sandbox=%d",
                        CometUtility.urlencode(receipt),
                        (mProductID.equals("android.test.purchased") ? 1 : 0));
                String authorize = String.format("https://%s/pay/googleplay/callback.ashx?format=json&", CometOptions
                        .getPayHost(mActivity));
                if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
                    if (System.currentTimeMillis() % 3 == 0) {
                        authorize = String.format("http://%s/pay/sandbox/callback.ashx?format=json", CometOptions
                                .getPayHost(mActivity));
                    } else {
                        authorize = String.format("", CometOptions.getPayHost(mActivity));
                    }
                }
                JSONObject json = HttpHelper.post(authorize, post, mActivity);
                LogUtil.d("SDK", authorize + post);
                LogUtil.d("SDK", json.toString());
                iabLog("SDK url:" + authorize + post, "");
                iabLog("SDK return json:" + json.toString(), "");

                // Unlike the order request, ret defaults to 1, so a response without "ret" or
                // "code" counts as a rejection.
                int ret = 1;
                if (json.has("ret")) {
                    try {
                        ret = json.getInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("code")) {
                    try {
                        ret = json.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Fallback toast text used when the server sends no message field.
                String msg = "00" + mActivity.getString(XDHelper.getIdentifier(mActivity, "ERROR_PAY_RETRY", "string"));
                if (json.has("msg")) {
                    try {
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("Msg")) {
                    try {
                        msg = json.getString("Msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On rejection the purchase stays unconsumed, so rePayment can find it again; the
                // listener is cancelled, the toast shows only on a first attempt, and a retry is
                // scheduled.
                if (ret != 0) {
                    LogUtil.d("sdk", "submit ret:" + ret);
                    invoke(false);
                    if (!isRepayment) {
                        XDHelper.showToast(mActivity, msg);
                    }
                    isRepayment = true;
                    myHandler();
                    return;
                }

                // "ok" marks a response without a price; finishPay then skips the ThirdParty
                // report.
                String price = "ok";
                if (json.has("price")) {
                    try {
                        price = json.getString("price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String adjustkey = "";
                if (json.has("adjustkey")) {
                    try {
                        adjustkey = json.getString("adjustkey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("storeReview")) {
                    try {
                        int storeReview = json.getInt("storeReview");
                        // A storeReview value of 1 shows the review alert on the UI thread; other
                        // values are ignored.
                        if (storeReview == 1) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XDHelper.showReviewAlert(mActivity, false);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // currency
                String currency = "USD";
                // Currency defaults to "USD" when the server omits it.
                if (json.has("currency")) {
                    try {
                        currency = json.getString("currency");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Final copies let the UI runnable capture the parsed values.
                final String price_ui = price;
                final String currency_ui = currency;
                final String adjustkey_ui = adjustkey;

                // finishPay runs on the UI thread because it shows dialogs and toasts.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        finishPay(price_ui, currency_ui, adjustkey_ui);
                    }
                });
            }
        }.start();
    }
// 2.消耗商品前，在 POST 请求返回商品是有效的前提下调用 finishPay 方法


    public void finishPay(String price, String currency, String key) {
        // An empty price cancels without consuming, so the purchase stays owned and can be
        // resubmitted.
        if (price.equals("")) {
            invoke(false);
            return;
        }
        // Consume non-subscription products.
        mIabHelper.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                LogUtil.d("SDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                iabLog("Consumption finished:" + result, "");
                // This response code turns off later rePayment runs through the stored flag; any
                // other result turns them back on.
                if (result.getResponse() == -1010) {
                    SP.putString(mActivity, Constants.CAN_REPAYMENT, "false");
                } else {
                    SP.putString(mActivity, Constants.CAN_REPAYMENT, "true");
                }
            }
        });

        // The listener is told of success right after consumption is requested, without waiting
        // for it to finish.
        invoke(true);
        if (isRepayment) {
            LogUtil.d("SDK", String.format("finishPay times:%s --interval:%s", times, interval));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both counters at 0 means no retry is pending, so a dialog with a no-op
                    // confirm button is shown; touching outside does not dismiss it. Otherwise
                    // only a retry toast appears.
                    if (times == 0 && interval == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        // Add the buttons
                        builder.setMessage(mActivity.getString(XDHelper.getIdentifier(mActivity, "ERROR_PAY_AGAIN",
                                "string"))).setCancelable(true).setPositiveButton(mActivity.getString(XDHelper
                                .getIdentifier(mActivity, "ERROR_CONFIRM", "string")), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialoginterface, int i) {
                            }
                        });

                        AlertDialog mDialog = builder.create();
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.show();
                    } else {
                        XDHelper.showToast(mActivity, mActivity.getResources().getString(XDHelper.getIdentifier(mActivity,
                                "ERROR_PAY_RETRY", "string")));
                    }
                }
            });

            // Quitting the retry looper drops any retry still scheduled now that payment has gone
            // through.
            if (myHandlerThread != null) {
                myHandlerThread.quit();
            }
        } else {
            XDHelper.showToast(mActivity, mActivity.getResources().getString(XDHelper.getIdentifier(mActivity,
                    "MSG_PAY_SUCCESS", "string")));
        }

        // The price string is parsed as an integer; a value such as "4.99" throws, and the
        // exception is caught and logged, so the report is skipped.
        if (!price.equals("ok")) {
            try {
                ThirdParty.paymentSuccess(mActivity, mProductID, Integer.valueOf(price), mOrderID, currency, key);
            } catch (Exception e) {
                LogUtil.e("SDK", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Always posts to the UI thread and clears the current instance before the listener check, so
     * the retry handler can create a new instance even when no listener is set.
     */
    private void invoke(final boolean success) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ourInstance = null;
                if (mListener == null) {
                    return;
                }
                if (success) {
                    LogUtil.d("sdk", "onPayment start");
                    // Success passes the SKU details held at this point to the listener; failure
                    // only calls onCancel.
                    mListener.onPayment(mDetails);
                    LogUtil.d("sdk", "onPayment end");
                } else {
                    LogUtil.d("sdk", "onCancel start");
                    mListener.onCancel();
                    LogUtil.d("sdk", "onCancel end");
                }
            }
        });
    }

    private void myHandler() {
        LogUtil.d("SDK", String.format("myHandler:interval: %s --times %s", "" + interval, "" + times));

        // Schedules a retry only while both counters are positive; with interval 5 and times 10,
        // the first resubmission runs about 5 seconds after the rejection.
        if (interval > 0 && times > 0) {
            myHandlerThread = new HandlerThread("handler-thread");
            myHandlerThread.start();

            // The handler runs on the new thread's looper and quits that looper on its first
            // message, so each HandlerThread serves one retry.
            handler = new Handler(myHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    myHandlerThread.quit();
                    if (times > 0 && interval > 0) {
                        LogUtil.d("handler ", "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                        // A new instance is created only when none is registered, so no retry
                        // starts while another payment flow is still running.
                        if (IabPayment.getInstance() == null) {
                            IabPayment helper = new IabPayment(mActivity);
                            helper.rePayment();
                        }
                    }
                }
            };
            // 等待 interval 秒后通知 handler 重新拉单
            new Thread() {
                public void run() {

                    try {
                        // interval is in seconds, so 5 becomes a 5000 ms sleep; the message is
                        // sent only after the sleep ends without interruption.
                        Thread.sleep(interval * 1000);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Sends the message, the current server order ID and the given ID as a GET query to a remote
     * log endpoint on its own thread; the response is only written to the local log.
     */
    private void iabLog(final String info, final String ggid) {
        new Thread() {
            public void run() {
                String post = String.format(CometOptions.lang, "info=%s&orderid=%s&ggid=%s",
                        CometUtility.urlencode(info),
                        CometUtility.urlencode(mOrderID),
                        CometUtility.urlencode(ggid));
                String api = "https://api-log.example/lablog.php";
                LogUtil.d("iabLog sdk", api + "?" + post);
                LogUtil.d("iabLog sdk re", HttpHelper.getWithString(api + "?" + post, mActivity).toString());
            }
        }.start();
    }

}

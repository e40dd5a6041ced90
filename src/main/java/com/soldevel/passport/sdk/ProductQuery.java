/*
 * Looks up store product details for a list of product IDs and hands them to a listener. The
 * static entry points build a fresh ProductQuery, answer straight from a static cache when every
 * ID is already in it, and otherwise run billing setup followed by an asynchronous inventory
 * query. Successful queries refill that cache, which every instance shares. Failures show a toast
 * with a stage code and pass null to the listener. A separate path downloads a JSON product list
 * on a background thread and delivers it on the UI thread.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.sdk.billing.IabHelper;
import com.soldevel.passport.sdk.billing.IabResult;
import com.soldevel.passport.sdk.billing.Inventory;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.XDHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductQuery {
    private IabHelper mIabHelper;
    private Activity mContext;
    /**
     * Keyed by product ID and shared by every instance and every call. Entries are only added,
     * after a successful inventory query, and never removed here, so a cached entry outlives the
     * query that produced it.
     */
    private static HashMap<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    /**
     * Each instance gets its own billing helper built with the public key from CometUtility.
     * queryProducts makes a new instance per call, so no helper is reused between queries.
     */
    public ProductQuery(Activity context) {
        mIabHelper = new IabHelper(context, CometUtility.getIABPubkey(context));
        mContext = context;
    }

    /**
     * Cache first, all or nothing. If every ID is cached, the listener runs synchronously on the
     * caller's thread. Otherwise all IDs are queried again, including the cached ones. Example:
     * request [a, b] with only a cached; queryInCache returns null and both a and b go to the
     * store.
     */
    public static void queryProducts(Activity context, List<String> products, ProductQueryListener listener) {
        ProductQuery querier = new ProductQuery(context);
        List<SkuDetails> ret = querier.queryInCache(products);
        if (ret != null) {
            listener.onQuery(ret);
            return;
        }
        querier.query(products, listener);
    }

    public static void queryProduct(Activity context, String productID, ProductQueryListener listener) {
        List<String> list = new ArrayList<String>();
        list.add(productID);
        queryProducts(context, list, listener);
    }

    public interface ProductQueryListener {
        public void onQuery(List<SkuDetails> skus);
    }

    /**
     * The inventory query is nested in the setup callback, so it starts only after setup succeeds.
     * A failure at either stage shows a toast with that stage's code and passes null to the
     * listener instead of a list.
     */
    private void query(final List<String> products, final ProductQueryListener listener) {
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Log.d("SDK", "Problem setting up in-app billing: " + result);
                    showFail("01");
                    listener.onQuery(null);
                    return;
                }
                Log.d("SDK", "Setup successful. Querying inventory.");
                mIabHelper.queryInventoryAsync(true, products, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            Log.d("SDK", "Query inventory failed: " + result);
                            showFail("04");
                            listener.onQuery(null);
                            return;
                        }
                        Log.d("SDK", "Query inventory success.");
                        // Results follow the order of the requested IDs. IDs the inventory does
                        // not know are skipped, so the list can be shorter than the request or
                        // empty. Only found entries are cached.
                        List<SkuDetails> ret = new ArrayList<SkuDetails>();
                        for (String sku : products) {
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            if (skuDetail == null) {
                                continue;
                            }
                            Log.d("SDK", "Get sku details: " + skuDetail);
                            mSkuDetails.put(sku, skuDetail);
                            ret.add(skuDetail);
                        }

                        listener.onQuery(ret);
                    }
                });
            }
        });
    }

    private void showFail(String code) {
        // The message is looked up by resource name at runtime through XDHelper and used as a
        // format string, with the stage code filled into its placeholder.
        String info = mContext.getResources().getString(XDHelper.getIdentifier(mContext, "ERROR_INFO", "string"));
        XDHelper.showToast(mContext, String.format(info, code));
    }

    /**
     * Returns null as soon as one ID is missing, so a partial hit counts as a miss. An empty
     * request returns an empty, non-null list, which queryProducts delivers at once without any
     * store query.
     */
    private List<SkuDetails> queryInCache(List<String> products) {
        List<SkuDetails> ret = new ArrayList<SkuDetails>();
        for (String k : products) {
            SkuDetails sku = mSkuDetails.get(k);
            if (sku == null) {
                return null;
            }
            ret.add(sku);
        }
        return ret;
    }
    /**
     * Runs the network request on a new thread. In each of the three outcomes below, the delegate
     * is posted to the UI thread with a non-null list.
     */
    public static void getThirdInventory(final Activity ctx, final String appid, final SDKTxwyPassport.ProductQueringListener delegete){
        // 调用第三方获取官网商品列表
        final long timestamp = System.currentTimeMillis()/1000;
        new Thread(){
            public void run(){
                // The timestamp is in seconds and is taken before the thread starts. It is
                // appended as a query parameter. The fixed locale keeps the %d formatting
                // independent of the device locale.
                String url = String.format(Locale.CHINESE,"https://push.example/app_defines/%s.json?%d", appid, timestamp);
                Log.d("third inventory url", url);
                String result = HttpHelper.getWithString(url, ctx);
                final List<SkuDetails> skus = new ArrayList<SkuDetails>();
                // A null or empty response yields an empty list rather than an error.
                if (result == null || result.length() == 0) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ThirdInventory", "sdk txwyDidInventory start");
                            delegete.onQuery(skus);
                            Log.d("ThirdInventory", "sdk txwyDidInventory end");
                        }
                    });
                    return;
                }
                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        // Each array element is turned back into a JSON string and parsed by the
                        // SkuDetails constructor.
                        SkuDetails s = new SkuDetails(ja.get(i).toString());
                        skus.add(s);
                    }
                }catch (JSONException e){
                    // The list holds whatever was added before the exception, so the delegate may
                    // get a partial or empty list.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ThirdInventory", "sdk txwyDidInventory start");
                            delegete.onQuery(skus);
                            Log.d("ThirdInventory", "sdk txwyDidInventory end");
                        }
                    });
                    return;
                }
                Log.d("ThirdInventory skus", skus.toString());
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ThirdInventory", "sdk txwyDidInventory s start ");
                        delegete.onQuery(skus);
                        Log.d("ThirdInventory", "sdk txwyDidInventory s end");
                    }
                });
            }
        }.start();
    }
}

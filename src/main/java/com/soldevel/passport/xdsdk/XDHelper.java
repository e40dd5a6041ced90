/*
 * Collects static UI helpers for the SDK: a click debounce kept in one shared timestamp, lookups
 * of resources by name in the app's package, toasts shown on the UI thread from any calling
 * thread, and a store-review prompt. The prompt reports each button press to the listener set
 * through setStoreReviewListener, if one is set. It then records the choice through Utils, whose
 * showReviewDialog decides whether a later call shows the prompt again.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.ReviewDialog;
import com.soldevel.passport.xdsdk.wight.ToastCustom;

public class XDHelper {
    /**
     * Stays null until setStoreReviewListener is called. Each prompt callback checks for null
     * before using it.
     */
    public static SDKTxwyPassport.storeReviewListener mStoreReviewListener = null;

    /**
     * After this reset the next isDoubleClick call reports false, since the current time is far
     * more than SPACE_TIME past zero.
     */
    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    private static long lastClickTime = 0;
    private final static int SPACE_TIME = 500;//快速点击判定间隔（毫秒）

    /**
     * Clicks at 1000 ms and 1300 ms are 300 apart, and 300 is not above 500, so the second returns
     * true. A third click at 1900 ms is 600 after the second and returns false. Every call stores
     * its own time, so taps every 400 ms keep returning true. The method is synchronized so the
     * check and the update of lastClickTime happen together.
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean doubleClick;
        if (currentTime - lastClickTime > SPACE_TIME) {
            doubleClick = false;
        } else {
            doubleClick = true;
        }
        lastClickTime = currentTime;
        return doubleClick;
    }

    /**
     * The Android resource lookup returns 0 when no resource of that name and type exists in the
     * app's package.
     */
    public static int getIdentifier(Activity ctx, String name, String type) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getIdentifier(Context ctx, String name, String type) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static void showToast(final Activity ctx, final String msg, final int duration) {
        // The check uses the thread's name. Any other thread posts the toast through
        // runOnUiThread, because the toast must be created and shown on the UI thread.
        if ("main".equals(Thread.currentThread().getName())) {
            ToastCustom toastCustom = ToastCustom.makeText(ctx, msg, duration);
            toastCustom.show();
        } else {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastCustom toastCustom = ToastCustom.makeText(ctx, msg, duration);
                    toastCustom.show();
                }
            });
        }
    }

    public static void showToast(final Activity ctx, final String msg) {
        showToast(ctx, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A missing name makes getIdentifier return 0 and getString throw, and that case returns an
     * empty string. The Context overload below behaves the same way.
     */
    public static String getThirdParty(Activity ctx, String msg) {
        try {
            String thirdpary = ctx.getString(XDHelper.getIdentifier(ctx, msg, "string"));
            return thirdpary;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getThirdParty(Context ctx, String msg) {
        try {
            String thirdpary = ctx.getString(XDHelper.getIdentifier(ctx, msg, "string"));
            return thirdpary;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener storeReviewListener) {
        mStoreReviewListener = storeReviewListener;
    }

    public static void showReviewAlert(final Context mContext, final boolean isThird) {
        LogUtil.d("sdk", "showReviewAlert");
        if (mContext == null) {
            return;
        }
        // The prompt appears when Utils allows it, or always when isThird is true.
        if (Utils.showReviewDialog(mContext) || isThird) {
            final ReviewDialog mReviewDialog = new ReviewDialog(mContext);
            mReviewDialog.setNoneVisibily(false);
            mReviewDialog.setOnReviewOnClickListener(new ReviewDialog.OnReviewOnClickListener() {
                @Override
                public void onReview() {
                    try {
                        //Market中评论
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Targets the store app first. If it is not installed, startActivity
                        // throws ActivityNotFoundException and the catch opens the same listing in
                        // a browser.
                        goMarket.setPackage("com.android.vending");
                        mContext.startActivity(goMarket);
                    } catch (ActivityNotFoundException e) {
                        //浏览器中评论
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(goMarket);
                    }
                    if (mStoreReviewListener != null) {
                        mStoreReviewListener.onClickReview();
                    }
                    // Reviewing and waiting both record 1, while refusing records 0. Utils gives
                    // these values their meaning when it later decides whether to show the prompt.
                    Utils.setShowReviewDialogHistotyTime(mContext, 1);
                    mReviewDialog.dismiss();
                }
            });
            mReviewDialog.setOnWaitOnClickListener(new ReviewDialog.OnWaitOnClickListener() {
                @Override
                public void onWait() {
                    if (mStoreReviewListener != null) {
                        mStoreReviewListener.onClickWait();
                    }
                    Utils.setShowReviewDialogHistotyTime(mContext, 1);
                    mReviewDialog.dismiss();
                }
            });
            mReviewDialog.setOnRefuseOnClickListener(new ReviewDialog.OnRefuseOnClickListener() {

                @Override
                public void onRefuse() {
                    if (mStoreReviewListener != null) {
                        mStoreReviewListener.onClickRefuse();
                    }
                    Utils.setShowReviewDialogHistotyTime(mContext, 0);
                    mReviewDialog.dismiss();
                }
            });
            mReviewDialog.show();
        }
    }
}

// Stand-in for Naver's cafe SDK (com.naver.glink.android.sdk.Glink): the community widget shown
// over the game. The cafe service is not here, so the stand-in keeps the widget's state (started
// or stopped, options) and hands a screenshot click to the registered listener.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    private static final String TAG = "Glink";
    private static boolean initialized;
    private static boolean widgetShown;
    private static boolean useVideoRecord;
    private static boolean useScreenshot;
    private static boolean showWidgetWhenUnload;
    private static OnWidgetScreenshotClickListener screenshotListener;

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        if (clientId == null || clientId.isEmpty() || cafeId <= 0) throw new IllegalArgumentException("cafe client id and cafe id are required");
        initialized = true;
        Log.d(TAG, "init cafe " + cafeId);
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
        showWidgetWhenUnload = show;
    }

    public static void startWidget(Activity activity) {
        // Only a flag is set and no widget is drawn; a call before init leaves it unset.
        if (initialized) widgetShown = true;
    }

    public static void stopWidget(Activity activity) {
        widgetShown = false;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotListener = listener;
    }

    public static void startImageWrite(Activity activity, String imageUri) {
        // This only logs; no cafe write screen is opened, unlike the Naver cafe SDK.
        Log.d(TAG, "write cafe post with image " + imageUri);
    }
}

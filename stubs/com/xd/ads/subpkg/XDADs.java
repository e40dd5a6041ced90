// Stand-in for the XD ads sub-package SDK (TT / GDT conversion reporting): not served by any
// registry. It keeps the keys it was given and logs each action it is asked to report.
package com.xd.ads.subpkg;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class XDADs {
    private static final String TAG = "XDADs";
    private static JSONObject config;
    private static boolean debuggable;

    private XDADs() {
    }

    public static void init(Context context, JSONObject data) {
        config = data;
    }

    /**
     * The channel the install came from; none without a configured ads app.
     */
    public static String getChannelName(Context context) {
        return config == null ? null : config.optString("channel", null);
    }

    public static String getClickId(Context context) {
        return config == null ? "" : config.optString("clickId", "");
    }

    public static void setDebuggable(boolean loggable) {
        debuggable = loggable;
    }

    public static void logPredefinedAction(String actionType, String data) {
        if (config == null) {
            throw new IllegalStateException("XDADs not initialized");
        }
        Log.i(TAG, "action " + actionType + ": " + data);
    }

    public static void logCustomAction(String eventName, String data) {
        if (config == null) {
            throw new IllegalStateException("XDADs not initialized");
        }
        Log.i(TAG, "custom action " + eventName + ": " + data);
    }
}

/*
 * A full-screen dialog fragment that hosts a WebView loading the moment page. The URL suffix, the
 * data and the client id come from its arguments. The page calls back through Bridge; those calls
 * arrive on a WebView thread and are posted to the activity's main thread before they broadcast,
 * handle a long press or close the dialog. onStart sizes the window and runs a one-shot callback.
 * onDismiss restores the orientation kept in the arguments and broadcasts the disappear action.
 */
package com.tds.moment.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tds.moment.LongClickHandler;
import com.tds.moment.ScreenHelper;
import com.tds.moment.TapTapMomentSdk;
import com.tds.moment.utils.SimpleLocalBroadcastManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the moment web page for the arguments TapTapMomentPlatform gives. The page reports its
 * events (publish result, close confirm, login, long press on an image) through the JavaScript
 * bridge "TapMoment"; closing the dialog gives the activity back its orientation.
 */
public class MomentDialog extends DialogFragment {
    /**
     * The moment page; the setting "tds.moment.url" points it elsewhere.
     */
    static final String MOMENT_URL = System.getProperty("tds.moment.url", "file:///android_asset/tds_moment/index.html");
    /**
     * One-shot: onStart clears the field before running it, so it runs on the first start after it
     * was set and never again.
     */
    private Runnable resultCallback;

    /**
     * Runs once the dialog is on screen (at once on the next start if it already is).
     */
    public void setResultCallback(Runnable callback) {
        resultCallback = callback;
    }

    public boolean isShowing() {
        // False both before the dialog exists and after it has gone.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches the Bridge under the name TapMoment. This only works because JavaScript
        // is enabled on the line above.
        webView.addJavascriptInterface(new Bridge(), "TapMoment");
        // The optional url_extra argument is appended to the page URL unchanged. When it is absent
        // it adds nothing.
        webView.loadUrl(MOMENT_URL + getArguments().getString("url_extra", ""));
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Stretched to the full screen on every start, because a dialog window otherwise wraps
            // its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            ScreenHelper.fullScreenImmersive(dialog.getWindow());
        }
        // The field is read and cleared before the run. A callback that sets a new callback, or a
        // later onStart, therefore never runs the old one again.
        Runnable callback = resultCallback;
        resultCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            // Without a saved orientation this falls back to SCREEN_ORIENTATION_UNSPECIFIED, which
            // leaves the choice to the system.
            activity.setRequestedOrientation(getArguments().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }
        // Sent on every dismiss, whether from the page's close call or from the user backing out.
        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapTapMomentSdk.TAP_MOMENT_DISAPPEAR_ACTION);
    }

    /**
     * What the page calls; each call is carried out on the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public String getData() {
            // Returns null to the page when the arguments carry no data.
            return getArguments().getString("data");
        }

        @JavascriptInterface
        public String getClientId() {
            return getArguments().getString("client_id");
        }

        /**
         * Broadcasts one of the SDK's moment actions, with the page's params (a JSON object).
         */
        @JavascriptInterface
        public void postMessage(final String action, final String params) {
            // Bridge methods run off the main thread, so the broadcast is posted to it. When no
            // activity is attached, the call is dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleLocalBroadcastManager.getInstance().sendBroadcast(action, toMap(params));
                }
            });
        }

        /**
         * A long press on the page, e.g. {"type":1,"data":"<image url>"} to save an image.
         */
        @JavascriptInterface
        public void longClick(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The page's JSON is parsed here and handed with the activity to
                        // LongClickHandler. Malformed JSON is only printed.
                        LongClickHandler.newInstance(new JSONObject(json), null).handler(getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing with state loss allowed lets the page close the dialog even after
                    // the activity has saved its state.
                    dismissAllowingStateLoss();
                }
            });
        }

        /**
         * Drops the runnable when the fragment is detached, since there is then no activity whose
         * main thread could run it.
         */
        private void runOnUiThread(Runnable runnable) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Flattens only the top level of the object into strings. Numbers become their text and nested
     * objects their JSON text; for example {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
     */
    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        // Null or empty params still broadcast, with an empty map.
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // Text that isn't a JSON object is printed and yields an empty map, because parsing
            // fails before any key is read.
            e.printStackTrace();
        }
        return map;
    }
}

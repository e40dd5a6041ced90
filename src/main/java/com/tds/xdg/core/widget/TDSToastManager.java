/*
 * Keeps one ProgressDialog for the whole app through a single instance. showLoading and dismiss
 * repost themselves to the main thread when called from elsewhere, so they touch the loading field
 * only there. Each show first dismisses the current loading, and a short message dismisses it too.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tds.xdg.architecture.utils.ActivityUtils;

/**
 * The SDK's one loading indicator and its short messages; a new message or loading replaces the
 * one shown.
 */
public class TDSToastManager {

    private static final TDSToastManager INSTANCE = new TDSToastManager();

    private ProgressDialog loading;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        showLoading(activity, 0);
    }

    /**
     * @param timeoutMillis after this the loading goes away by itself; 0 keeps it until dismiss
     */
    public void showLoading(Activity activity, long timeoutMillis) {
        // Callers may ask from a worker thread (an Rx doOnSubscribe): the dialog is shown on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showLoading(activity, timeoutMillis));
            return;
        }
        // Only one loading exists at a time: a second call closes the first before opening its
        // own.
        dismiss();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        loading = new ProgressDialog(activity);
        loading.setCancelable(false);
        loading.show();
        if (timeoutMillis > 0) {
            // The timer remembers which dialog it belongs to: if a loading shown with 5000 ms is
            // replaced after 3000 ms, the new one stays up when the first timer fires.
            final ProgressDialog shown = loading;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (loading == shown) {
                    dismiss();
                }
            }, timeoutMillis);
        }
    }

    public void showShortMessage(Activity activity, String message) {
        dismiss();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismiss);
            return;
        }
        if (loading != null && loading.isShowing()) {
            try {
                loading.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window is already gone
            }
        }
        // Cleared even when the dialog was not showing, so a pending timer's check finds no match
        // afterwards.
        loading = null;
    }
}

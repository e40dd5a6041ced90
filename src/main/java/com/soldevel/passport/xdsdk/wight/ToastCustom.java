/*
 * Wraps an optional Toast. makeText creates one only for non-empty text, and show does nothing
 * otherwise, so callers can pass any message, null included, without checks.
 */
package com.soldevel.passport.xdsdk.wight;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The SDK's toast: an empty message shows nothing.
 */
public class ToastCustom {
    private final Toast toast;

    private ToastCustom(Toast toast) {
        this.toast = toast;
    }

    public static ToastCustom makeText(Context context, String msg, int duration) {
        return new ToastCustom(TextUtils.isEmpty(msg) ? null : Toast.makeText(context, msg, duration));
    }

    public void show() {
        if (toast != null) toast.show();
    }
}

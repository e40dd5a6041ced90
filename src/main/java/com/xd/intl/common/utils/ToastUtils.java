/*
 * Shows a short toast, doing nothing for a null context or a null or empty message.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(Context context, CharSequence message) {
        if (context != null && message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}

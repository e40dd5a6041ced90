/*
 * Builds a plain Dialog with a centred spinner above a message and returns it unshown.
 * setCancelable(false) blocks back-button and outside-touch dismissal, so the caller must call
 * show and later dismiss.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while a passport request runs: a spinner and a message; it cannot be
 * cancelled by the user, the request's end dismisses it.
 */
public class CustomProgressDialog {
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // A null message leaves the text view empty.
        text.setText(msg);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }
}

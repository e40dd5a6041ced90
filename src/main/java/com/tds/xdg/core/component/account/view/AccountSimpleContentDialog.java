/*
 * A two-button alert whose title, body and button labels are passed in when it is created, and
 * whose button taps go to an optional callback. newInstance puts the four strings into the
 * fragment arguments and keeps the callback in a field. getContentView inflates a layout looked up
 * by name and fills in the title and body. leftEvent and rightEvent build the buttons from the
 * negative and positive labels, and each button dismisses the dialog before it notifies the
 * callback. getLayoutParams supplies the window size.
 */
package com.tds.xdg.core.component.account.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.widget.AbstractAlertDialog;

public class AccountSimpleContentDialog extends AbstractAlertDialog {

    /**
     * Bundle keys that newInstance writes; getContentView, leftEvent and rightEvent read the same
     * keys back from getArguments().
     */
    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_NEGATIVE = "ACCOUNT_NEGATIVE";
    private static final String ACCOUNT_POSITIVE = "ACCOUNT_POSITIVE";

    public static final String TAG = AccountSimpleContentDialog.class.getSimpleName();

    private AlertClickCallback callback;

    public static AccountSimpleContentDialog newInstance(String title, String content, String negative, String positive, AlertClickCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_TITLE, title);
        bundle.putString(ACCOUNT_CONTENT, content);
        bundle.putString(ACCOUNT_NEGATIVE, negative);
        bundle.putString(ACCOUNT_POSITIVE, positive);
        AccountSimpleContentDialog fragment = new AccountSimpleContentDialog();
        fragment.setArguments(bundle);
        // The callback is kept only in this field, not in the bundle, so it exists only for this
        // instance; the buttons null-check it and still dismiss when it is absent.
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // When ActivityUtils reports the activity as not alive, nothing is inflated and null is
        // returned as the content view.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        // The layout and view ids are resolved by name at runtime through Res, not through
        // generated R constants.
        int layoutId = Res.getLayoutId(activity, "tds_tv_alert_unattach_content");
        View view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets a fixed height of 132 dp converted to pixels, replacing the WRAP_CONTENT given to
        // the constructor; the width stays MATCH_PARENT.
        contentParams.height = Res.dip2px(activity, 132);
        view.setLayoutParams(contentParams);

        TextView titleTextView = view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"));
        titleTextView.setText(getArguments().getString(ACCOUNT_TITLE));

        TextView contentTextView = view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"));
        contentTextView.setText(getArguments().getString(ACCOUNT_CONTENT));
        return view;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_NEGATIVE), view -> {
            // The dialog is dismissed first and the callback runs afterwards, so any UI the
            // callback opens appears after this alert has gone.
            dismiss();
            if (callback != null) {
                callback.onLeftClick();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_POSITIVE), view -> {
            dismiss();
            if (callback != null) {
                callback.onRightClick();
            }
        });
    }

    @Override
    public int[] getLayoutParams() {
        // 首先要判空
        int[] params = new int[2];
        Activity activity = getActivity();
        // If the activity is not alive, the array is returned as {0, 0}; otherwise index 0 holds
        // the width and index 1 the height, both in pixels.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return params;
        }

        int width = Res.dip2px(activity, 300);
        int height = Res.dip2px(activity, 200);
        params[0] = width;
        params[1] = height;

        return params;
    }
}

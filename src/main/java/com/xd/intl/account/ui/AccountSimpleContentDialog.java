/*
 * Two-button alert built on AbstractAlertDialog. withArguments stores the title, content and both
 * button texts in the fragment's arguments and keeps the callback in a field. The overrides supply
 * the content view, the close, left and right actions, and the size. The close and left buttons
 * always dismiss and report. The right button first asks rightAllowed, a hook that
 * AccountConfirmDialog overrides to keep the dialog open. The callback is a plain field, not part
 * of the Bundle, so it exists only on this fragment instance.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

/**
 * Alert with a title, a text and two buttons (the left one acts, the right one cancels), as the
 * account-safe screen asks before logout, unbind and deletion.
 */
public class AccountSimpleContentDialog extends AbstractAlertDialog {
    public static final String TAG = "AccountSimpleContentDialog";

    /**
     * Package-visible so AccountConfirmDialog reads the same title and content keys.
     */
    static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_NEGATIVE = "ACCOUNT_NEGATIVE";
    private static final String ACCOUNT_POSITIVE = "ACCOUNT_POSITIVE";

    private AlertClickCallback mCallback;

    public static AccountSimpleContentDialog newInstance(String title, String content, String negative, String positive,
                                                         AlertClickCallback callback) {
        return withArguments(new AccountSimpleContentDialog(), title, content, negative, positive, callback);
    }

    /**
     * Generic so a subclass gets its own type back, as AccountConfirmDialog does before adding its
     * extra argument.
     */
    static <T extends AccountSimpleContentDialog> T withArguments(T fragment, String title, String content,
                                                                  String negative, String positive,
                                                                  AlertClickCallback callback) {
        ((AccountSimpleContentDialog) fragment).mCallback = callback;
        // A new Bundle every call, which replaces any earlier arguments of the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_TITLE, title);
        bundle.putString(ACCOUNT_CONTENT, content);
        bundle.putString(ACCOUNT_NEGATIVE, negative);
        bundle.putString(ACCOUNT_POSITIVE, positive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity) || getArguments() == null) {
            // With no live activity or no arguments there is no content view.
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_tv_alert_unattach_content"), null, false);
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"))).setText(getArguments().getString(ACCOUNT_TITLE));
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"))).setText(getArguments().getString(ACCOUNT_CONTENT));
        return view;
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls back, so the dialog is already closing when the
                // callback runs.
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onCloseClick();
                }
            }
        };
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button never checks rightAllowed; it always dismisses and reports.
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here keeps the dialog open and skips the callback entirely.
                if (!rightAllowed()) {
                    return;
                }
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
            }
        });
    }

    /**
     * Whether the right button may act now.
     */
    boolean rightAllowed() {
        // In the base alert the right button acts on the first tap.
        return true;
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        int[] size = new int[2];
        // A dead activity yields {0, 0}, the new array's default values.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return size;
        }
        // 300 is in dp and converted by Res.dip2px for this screen; the height is WRAP_CONTENT.
        size[0] = Res.dip2px(activity, 300);
        size[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return size;
    }
}

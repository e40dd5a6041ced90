package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

/**
 * The last step before an unbind or a deletion: the right button acts only once the confirm word
 * is typed into the box.
 */
public class AccountConfirmDialog extends AbstractAlertDialog {
    public static final String TAG = "AccountConfirmDialog";

    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM = "CONFIRM";

    private AlertClickCallback mCallback;
    private EditText mConfirmInput;

    public static AccountConfirmDialog newInstance(String title, String content, String negative, String positive,
                                                   String confirm, AlertClickCallback callback) {
        AccountConfirmDialog fragment = new AccountConfirmDialog();
        fragment.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, title);
        bundle.putString(CONFIRM_CONTENT, content);
        bundle.putString(CONFIRM_NEGATIVE, negative);
        bundle.putString(CONFIRM_POSITIVE, positive);
        bundle.putString(CONFIRM, confirm);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity) || getArguments() == null) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_account_confirm_content"), null, false);
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"))).setText(getArguments().getString(CONFIRM_TITLE));
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"))).setText(getArguments().getString(CONFIRM_CONTENT));
        mConfirmInput = view.findViewById(Res.getViewId(activity, "et_alert_confirm"));
        mConfirmInput.setHint(getArguments().getString(CONFIRM));
        return view;
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onCloseClick();
                }
            }
        };
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the typed word matches the confirm word.
                if (mConfirmInput == null || !TextUtils.equals(mConfirmInput.getText().toString().trim(),
                        getArguments().getString(CONFIRM))) {
                    return;
                }
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
            }
        });
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        int[] size = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return size;
        }
        size[0] = Res.dip2px(activity, 300);
        size[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return size;
    }
}

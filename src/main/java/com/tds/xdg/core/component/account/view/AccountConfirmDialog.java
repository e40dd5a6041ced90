/*
 * Asks for a typed confirmation before an account step goes ahead. newInstance puts the five texts
 * in the fragment arguments and keeps the callback in a field. The base class then calls
 * getContentView, which fills title and content, shows the confirm word as the input's hint and
 * keeps the input. Only after that does it build the buttons, whose listeners read that input. The
 * left button always closes the dialog; the right one closes it only on a match.
 */
package com.tds.xdg.core.component.account.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.widget.AbstractAlertDialog;

/**
 * Last step before an unbind or a deletion: the right button acts only once the user has typed
 * the confirm word into the box.
 */
public class AccountConfirmDialog extends AbstractAlertDialog {

    public static final String TAG = AccountConfirmDialog.class.getSimpleName();

    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM = "CONFIRM";

    /**
     * Held only in memory, not in the arguments, so a dialog rebuilt by the system has it null and
     * the clicks below skip the callback.
     */
    private AlertClickCallback mCallback;
    private EditText mConfirmInput;

    public static AccountConfirmDialog newInstance(String title, String content, String negative,
                                                   String positive, String confirm,
                                                   AlertClickCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, title);
        bundle.putString(CONFIRM_CONTENT, content);
        bundle.putString(CONFIRM_NEGATIVE, negative);
        bundle.putString(CONFIRM_POSITIVE, positive);
        bundle.putString(CONFIRM, confirm);
        AccountConfirmDialog dialog = new AccountConfirmDialog();
        dialog.setArguments(bundle);
        dialog.mCallback = callback;
        return dialog;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            // With no content view the base class adds nothing, mConfirmInput stays null and the
            // right button does nothing.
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
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), v -> {
            // The dialog is dismissed before the callback runs, so it is already closing when the
            // callback acts.
            dismiss();
            if (mCallback != null) {
                mCallback.onLeftClick();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(CONFIRM_POSITIVE), v -> {
            // The trimmed input must equal the confirm word exactly, case included: " delete "
            // passes for "delete" but "Delete" does not, and on a miss the dialog stays open.
            if (mConfirmInput == null || !TextUtils.equals(mConfirmInput.getText().toString().trim(),
                    getArguments().getString(CONFIRM))) {
                return;
            }
            dismiss();
            if (mCallback != null) {
                mCallback.onRightClick();
            }
        });
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        int[] size = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            // A dead activity gives {0, 0}, which onStart in the base class treats as keeping the
            // default size.
            return size;
        }
        size[0] = Res.dip2px(activity, 300);
        size[1] = Res.dip2px(activity, 240);
        return size;
    }
}

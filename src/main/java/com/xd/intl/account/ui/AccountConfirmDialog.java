/*
 * Adds a text box to the simple two-button alert. It inflates its own layout with the same title
 * and content arguments and shows the confirm word as the box's hint. It overrides rightAllowed,
 * so the base class's right-button listener returns early until the trimmed input equals that word
 * exactly. The confirm word is kept in the same arguments Bundle as the other texts.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;

/**
 * The last step before an unbind or a deletion: the right button acts only once the confirm word
 * is typed into the box.
 */
public class AccountConfirmDialog extends AccountSimpleContentDialog {
    public static final String TAG = "AccountConfirmDialog";

    private static final String CONFIRM = "CONFIRM";

    private EditText mConfirmInput;

    public static AccountConfirmDialog newInstance(String title, String content, String negative, String positive,
                                                   String confirm, AlertClickCallback callback) {
        // withArguments has already set a new Bundle, so getArguments() is not null here and the
        // confirm word can be added to it.
        AccountConfirmDialog fragment = withArguments(new AccountConfirmDialog(), title, content, negative, positive, callback);
        fragment.getArguments().putString(CONFIRM, confirm);
        return fragment;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // When this returns null, mConfirmInput stays null, so rightAllowed is false and the right
        // button does nothing.
        if (ActivityUtils.isActivityNotAlive(activity) || getArguments() == null) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_account_confirm_content"), null, false);
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"))).setText(getArguments().getString(ACCOUNT_TITLE));
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"))).setText(getArguments().getString(ACCOUNT_CONTENT));
        mConfirmInput = view.findViewById(Res.getViewId(activity, "et_alert_confirm"));
        mConfirmInput.setHint(getArguments().getString(CONFIRM));
        return view;
    }

    /**
     * Nothing happens until the typed word matches the confirm word.
     */
    @Override
    boolean rightAllowed() {
        // Example: with the confirm word "DELETE", " DELETE " passes after trim, but "delete"
        // fails because TextUtils.equals compares exactly.
        return mConfirmInput != null && TextUtils.equals(mConfirmInput.getText().toString().trim(),
                getArguments().getString(CONFIRM));
    }
}

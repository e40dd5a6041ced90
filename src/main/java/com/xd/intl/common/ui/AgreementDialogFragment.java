/*
 * Shows an agreement dialog built from a parcelled config. Required options become check boxes
 * that recompute the agree button's enabled state on every change. Agree, disagree and back each
 * dismiss the dialog and then tell the listener. The config travels in the fragment arguments,
 * while the listener is a plain field.
 */
package com.xd.intl.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.entities.AgreementConfigV2Wrapper;
import com.xd.intl.common.entities.AgreementOptionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The agreement screen: title, summary, the options to check and the agree / disagree buttons.
 * Agree is enabled once every required option is checked.
 */
public class AgreementDialogFragment extends BaseDialogFragment {
    public static final String TAG = "AgreementDialogFragment";
    private static final String ARG_CONFIG = "agreement_config";

    public interface IAgreementListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system recreates
     * has none; every callback checks for null.
     */
    private IAgreementListener listener;
    /**
     * Filled by initView; only required boxes are added, and they alone decide the agree button.
     */
    private final List<CheckBox> requiredOptions = new ArrayList<>();
    private TextView agreeButton;

    public static AgreementDialogFragment newInstance(AgreementConfigV2Wrapper config, IAgreementListener listener) {
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        Bundle args = new Bundle();
        // The config must be Parcelable to go into the arguments; initView reads it back from
        // there.
        args.putParcelable(ARG_CONFIG, config);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_agreement_v2;
    }

    @Override
    public void initView(View view) {
        AgreementConfigV2Wrapper config = getArguments().getParcelable(ARG_CONFIG);
        ((TextView) view.findViewById(R.id.tv_title)).setText(config.getTitle());
        ((TextView) view.findViewById(R.id.tv_summary)).setText(config.getSummary());
        ((TextView) view.findViewById(R.id.tv_prompt)).setText(config.getPrompt());
        LinearLayout options = view.findViewById(R.id.ll_options_container);
        // With no options no boxes are added, requiredOptions stays empty and agree starts
        // enabled.
        if (config.getOptions() != null) {
            for (AgreementOptionConfig option : config.getOptions()) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(option.getText());
                checkBox.setTag(option.getKey());
                if (option.getRequired()) {
                    requiredOptions.add(checkBox);
                    // Optional boxes get no listener, so checking them never changes the button.
                    checkBox.setOnCheckedChangeListener((b, checked) -> updateAgreeButton());
                }
                options.addView(checkBox);
            }
        }
        TextView disagreeButton = view.findViewById(R.id.tv_left_button);
        disagreeButton.setText(config.getDisagree());
        disagreeButton.setOnClickListener(v -> {
            // The dialog is dismissed before the callback; dismissAllowingStateLoss does not throw
            // when state is already saved.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onDisagree();
            }
        });
        agreeButton = view.findViewById(R.id.tv_right_button);
        agreeButton.setText(config.getAgree());
        agreeButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onAgree();
            }
        });
        // Sets the first state after all boxes exist, since their listeners fire only on later
        // changes.
        updateAgreeButton();
    }

    private void updateAgreeButton() {
        boolean allChecked = true;
        for (CheckBox checkBox : requiredOptions) {
            // An AND over all boxes: with two required and one checked the result is false.
            allChecked &= checkBox.isChecked();
        }
        agreeButton.setEnabled(allChecked);
    }

    @Override
    protected void onDialogBackPressed() {
        // Back counts as disagreeing, as the left button does.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onDisagree();
        }
    }
}

/*
 * Alert dialog showing a title and message in a content view of fixed height, with left and right
 * buttons labelled from the factory's arguments. newInstance stores the texts in the arguments
 * bundle and keeps the callback in a field, and getContentView, leftEvent and rightEvent read the
 * arguments back. Each button calls its matching callback method when a callback is set, then
 * dismisses the dialog. While the activity is alive, the dialog size comes from 300 by 200 dp.
 */
package com.tds.xdg.core.component.payment.repay.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.component.account.view.AccountConfirmDialog;
import com.tds.xdg.core.widget.AbstractAlertDialog;

/**
 * <p>Package: com.tds.xdg.core.component.payment.repay.view</p>
 * <p>Class: PromotionExchangeDialog</p>
 * <p>Description: 兑换提示信息</p>
 */
public class PromotionExchangeDialog extends AbstractAlertDialog {
    public static final String TAG = AccountConfirmDialog.class.getSimpleName();

    private static final String CONFIRM = "CONFIRM";
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";

    /**
     * Set only by newInstance; when it is null, both buttons just dismiss the dialog.
     */
    private AlertClickCallback mCallback;

    public static PromotionExchangeDialog newInstance(String confirmTitle, String confirmContent,
                                                      String negativeText, String positiveText, String confirm,
                                                      AlertClickCallback callback) {
        PromotionExchangeDialog dialog = new PromotionExchangeDialog();
        dialog.mCallback = callback;
        // Texts go into the arguments bundle so getContentView and both button events can read
        // them later.
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, confirmTitle);
        bundle.putString(CONFIRM_CONTENT, confirmContent);
        bundle.putString(CONFIRM_NEGATIVE, negativeText);
        bundle.putString(CONFIRM_POSITIVE, positiveText);
        bundle.putString(CONFIRM, confirm);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // Returns no view when the activity is gone, since inflation needs it as the context.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        // Without arguments there is no text to show, so the dialog closes itself and returns no
        // view.
        if (bundle == null) {
            dismiss();
            return null;
        }

        // Layout and view ids are looked up by name at run time through Res, not through generated
        // R constants.
        View contentView = LayoutInflater.from(activity).inflate(
                Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false
        );

        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Fixes the content height at 132 dp, converted to pixels by Res.dip2px, while the width
        // fills the parent.
        params.height = Res.dip2px(activity, 132);
        contentView.setLayoutParams(params);

        TextView title = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        TextView content = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));

        //Setting data
        title.setText(bundle.getString(CONFIRM_TITLE));
        content.setText(bundle.getString(CONFIRM_CONTENT));

        return contentView;
    }

    @Override
    public Event leftEvent() {
        // Reads the negative label from the arguments, which must be present here; the click runs
        // onLeftClick when a callback is set, then dismisses.
        return new AbstractAlertDialog.Event(getArguments().getString(CONFIRM_NEGATIVE),
                v -> {
                    if (null != mCallback) {
                        mCallback.onLeftClick();
                    }
                    dismiss();
                });
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        // Holds width then height in pixels; when the activity is gone both stay 0 and are
        // returned as they are.
        int[] size = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return size;
        }
        size[0] = Res.dip2px(activity, 300);
        size[1] = Res.dip2px(activity, 200);
        return size;
    }

    @Override
    public Event rightEvent() {
        // Same pattern as leftEvent, using the positive label and onRightClick; the callback runs
        // before the dialog is dismissed.
        return new AbstractAlertDialog.Event(getArguments().getString(CONFIRM_POSITIVE),
                v -> {
                    if (null != mCallback) {
                        mCallback.onRightClick();
                    }
                    dismiss();
                });
    }

}

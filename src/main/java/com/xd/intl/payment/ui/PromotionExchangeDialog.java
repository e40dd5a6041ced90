/*
 * Shows a two-button confirmation dialog. `newInstance` passes the title, body and button labels
 * through the fragment arguments and keeps the click callback in a field. `AbstractAlertDialog`
 * gets the body from `getContentView`, the buttons from `leftEvent` and `rightEvent`, the close
 * handler from `closeEvent` and the size from `getLayoutParams`. The negative button, the close
 * control and the back key all report `onLeftClick`. Only the positive button reports
 * `onRightClick`.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class PromotionExchangeDialog extends AbstractAlertDialog {
    public static final String TAG = "PromotionExchangeDialog";

    /**
     * Every handler checks this for null, so a dialog built with a null callback still closes
     * normally.
     */
    private AlertClickCallback mCallback;
    private static final String CONFIRM = "CONFIRM";
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";

    /**
     * The strings go into the arguments bundle, where `getContentView`, `leftEvent` and
     * `rightEvent` read them back under the matching keys.
     */
    public static PromotionExchangeDialog newInstance(String title, String content, String negative, String positive,
                                            AlertClickCallback callback) {
        PromotionExchangeDialog fragment = new PromotionExchangeDialog();
        fragment.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, title);
        bundle.putString(CONFIRM_CONTENT, content);
        bundle.putString(CONFIRM_NEGATIVE, negative);
        bundle.putString(CONFIRM_POSITIVE, positive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // Without a live activity there is nothing to inflate into, so no content view is
        // returned.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        // With no arguments there is no text to show, so the dialog closes itself instead of
        // showing empty fields.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return null;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Layout and view ids are looked up by name at run time through `Res`, so these strings
        // must match the resource names exactly.
        View contentView = layoutInflater.inflate(Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false);

        TextView titleView = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        titleView.setText(bundle.getString(CONFIRM_TITLE));
        TextView contentTipView = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        contentTipView.setText(bundle.getString(CONFIRM_CONTENT));
        PaymentLogger.getInstance().restoreTip();

        return contentView;
    }

    @Override
    protected void onDialogBackPressed() {
        if (mCallback != null) {
            mCallback.onLeftClick();
        }
        // The callback runs before the base back handling, so the back key behaves the same as the
        // negative button.
        super.onDialogBackPressed();
    }

    @Override
    public Event leftEvent() {
        // The label comes from the negative text, and the callback fires before the dialog is
        // dismissed.
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        // The label comes from the positive text; this is the only path that reports
        // `onRightClick`.
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        int[] sType = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return sType;
        }
        // The width is fixed at 335 dp converted to pixels for this activity, and the height
        // follows the content. With a dead activity both entries stay 0.
        sType[0] = Res.dip2px(activity, 335f);
        sType[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return sType;
    }
}

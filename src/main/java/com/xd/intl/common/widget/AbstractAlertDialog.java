/*
 * Shows a dialog fragment built on the shared alert layout, where subclasses supply the body view,
 * a close listener, up to two labelled buttons and an optional fixed size through abstract hooks.
 * During initView the base class reads those hooks, hides any button whose Event is null or has
 * empty text, and places the body view at the top of the content container. A dialog that has no
 * arguments dismisses itself once its view is created.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.base.BaseDialogFragment;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;

public abstract class AbstractAlertDialog extends BaseDialogFragment{

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * A size returned by getLayoutParams wins over the size passed in. Index 0 is the width and
     * index 1 the height, so a non-null array needs at least two entries. With null, the caller's
     * width and height are used as given.
     */
    @Override
    protected void setupDialogSize(int width, int height) {
        if(getLayoutParams() != null){
            super.setupDialogSize(getLayoutParams()[0],getLayoutParams()[1]);
        }else {
            super.setupDialogSize(width,height);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tds_alert;
    }

    public abstract View getContentView();
    public abstract View.OnClickListener closeEvent();
    public abstract Event leftEvent();
    public abstract Event rightEvent();
    /**
     * Return width at index 0 and height at index 1 for setupDialogSize, or null to keep the size
     * the base class passes in.
     */
    public abstract int[] getLayoutParams();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() == null){
            // The state-loss variant does not throw when the host's state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void initView(View view) {
        Activity activity = getActivity();
        // No views are bound when the host activity is gone, because the button ids are resolved
        // through the activity.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return ;
        }
        ImageView closeIV = view.findViewById(R.id.iv_close);
        TextView leftTV = view.findViewById(Res.getViewId(activity,"tv_alert_left"));
        TextView rightTV = view.findViewById(Res.getViewId(activity,"tv_alert_right"));

        LinearLayout mContentContainer = view.findViewById(R.id.ll_content_container);
        // Each hook is called again on every use, so it should return the same Event each time. A
        // null Event or empty text sets the button to GONE so it takes no space in the row.
        if (leftEvent() != null && !TextUtils.isEmpty(leftEvent().text)) {
            leftTV.setText(leftEvent().text);
            leftTV.setOnClickListener(leftEvent().listener);
            leftTV.setVisibility(View.VISIBLE);
        } else {
            leftTV.setVisibility(View.GONE);
        }

        if (rightEvent() != null && !TextUtils.isEmpty(rightEvent().text)) {
            rightTV.setText(rightEvent().text);
            rightTV.setOnClickListener(rightEvent().listener);
            rightTV.setVisibility(View.VISIBLE);
        } else {
            rightTV.setVisibility(View.GONE);
        }

        // Without a close listener, the close icon stays visible but gets no click handler here.
        if (closeEvent() != null) {
            closeIV.setOnClickListener(closeEvent());
        }

        if (getContentView() != null) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Index 0 puts the body before any children the container already holds. The body
            // fills the container's width and wraps its height.
            mContentContainer.addView(getContentView(), 0, params);
        }

    }

    /**
     * Holds the label and click handler for one alert button. The fields are package-private and
     * read directly by initView.
     */
    public static class Event {
        String text;
        View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    /**
     * 直接传递点击监听的接口
     */
    public interface AlertClickCallback {
        void onCloseClick();
        void onLeftClick();
        void onRightClick();
    }
}

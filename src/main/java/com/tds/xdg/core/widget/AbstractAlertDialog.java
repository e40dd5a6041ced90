/*
 * Builds the alert: onCreateView inflates tds_alert, puts the subclass's content first in the
 * content container and sets up the two buttons, and onStart applies the subclass's size to the
 * window. getContentView runs before leftEvent and rightEvent, so any views it keeps are already
 * set when the buttons are made.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;

/**
 * Alert with a content view from the subclass above a row of up to two buttons; the subclass
 * gives each button as an Event and may fix the dialog's size.
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {

    public abstract View getContentView();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    /**
     * Width and height in pixels, or null to keep the dialog's own size.
     */
    public abstract int[] getLayoutParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = inflater.inflate(Res.getLayoutId(activity, "tds_alert"), container, false);
        LinearLayout contentContainer = view.findViewById(Res.getViewId(activity, "ll_content_container"));
        View content = getContentView();
        if (content != null) {
            // Index 0 places the content ahead of any views the layout already has in that
            // container.
            contentContainer.addView(content, 0);
        }
        bind(view.findViewById(Res.getViewId(activity, "tv_alert_left")), leftEvent());
        bind(view.findViewById(Res.getViewId(activity, "tv_alert_right")), rightEvent());
        return view;
    }

    private void bind(TextView button, Event event) {
        // A null event or empty text hides the button, which is how a dialog shows only one
        // button.
        if (event == null || TextUtils.isEmpty(event.text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(event.text);
        button.setOnClickListener(event.listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing comes after super.onStart; a null array or a side of 0 or less keeps the default
        // size, while {300, 240} in pixels is applied as is.
        int[] size = getLayoutParams();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && size != null && size[0] > 0 && size[1] > 0) {
            window.setLayout(size[0], size[1]);
        }
    }

    /**
     * A button's text and click listener.
     */
    public static class Event {
        final String text;
        final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();
    }
}

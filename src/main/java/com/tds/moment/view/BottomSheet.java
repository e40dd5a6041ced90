/*
 * Shows a full-screen-immersive dialog with one row per string passed to newInstance, plus a
 * cancel row. Tapping a row dismisses the dialog and reports that row's position and text to the
 * registered listener. newInstance stores the strings in the fragment arguments under "value" and
 * keeps the newest instance in a static field, so dismissWhenShow can close it from anywhere.
 * Layout, style, view ids and drawables are looked up by name through Utils at runtime.
 * onViewCreated builds the rows and then configures the window; in landscape the container and
 * cancel row are set to 355dp wide and centred, both at creation and on a configuration change.
 */
package com.tds.moment.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.moment.ScreenHelper;
import com.tds.moment.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BottomSheet extends DialogFragment {
    public static final String TAG = "BottomSheet";
    /**
     * Most recent instance made by newInstance; each call overwrites it, and only dismissWhenShow
     * reads it.
     */
    private static BottomSheet sheet;
    /**
     * Held only on this object, unlike the row labels, which live in the arguments bundle; row
     * clicks skip the callback while this is null.
     */
    private OnItemClickListener mListener;

    /**
     * The varargs become the row labels in order; with no varargs the array is empty and only the
     * cancel row appears.
     */
    public static BottomSheet newInstance(OnItemClickListener listener, String... args) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("value", args);
        sheet = new BottomSheet();
        sheet.setArguments(bundle);
        sheet.setOnItemClickListener(listener);
        return sheet;
    }

    public interface OnItemClickListener {
        /**
         * index is the zero-based position of the row in the strings given to newInstance, and
         * value is the label at that position.
         */
        void onClick(int index, String value);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved by name at runtime and has to be set in onCreate, before the
        // dialog is created, to take effect.
        setStyle(STYLE_NORMAL, Utils.getStyle(getActivity(), "BottomSheetStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                Utils.getLayoutId(Objects.requireNonNull(getActivity()),
                        "ttos_moment_dialog_bottom_sheet"),
                container, false);
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeContainerParam(newConfig.orientation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments there are no rows to build, so the sheet closes itself at once.
        if (arguments == null) {
            dismiss();
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Rows are built before the window is configured, and both steps need the fragment to be
        // attached.
        initView(view, arguments);
        settingDialog();
    }

    private void settingDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // The window stays non-focusable until the show callback below clears the flag, so it only
        // takes focus once the dialog is on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        ScreenHelper.fullScreenImmersive(window);
        // Back and outside taps both cancel; the ll_root click listener in initView also
        // dismisses.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private LinearLayout mLinearLayout;
    private TextView mTvCancel;

    private void initView(View view, Bundle args) {
        mLinearLayout = view.findViewById(Utils.getViewId(getActivity(), "ll_container"));
        // A fixed-size list over the argument array; the row click handlers read their labels from
        // it.
        final List<String> list = Arrays.asList(args.getStringArray("value"));

        for (int i = 0; i < list.size(); i++) {
            LinearLayout.LayoutParams params;
            // Each row gets a new params object, because constructorTextView sets its height and
            // attaches it to that one view.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = constructorTextView(list.get(i), params);
            // 匿名类只能捕获 final 变量，复制当前下标
            final int tempIndex = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed first and the listener told after; e.g. tapping the
                    // second row of ("A", "B") calls onClick(1, "B").
                    dismiss();
                    if (mListener != null) {
                        mListener.onClick(tempIndex, list.get(tempIndex));
                    }
                }
            });
            mLinearLayout.addView(textView);
        }

        mTvCancel = view.findViewById(Utils.getViewId(getActivity(), "tv_bottom_cancel"));
        mTvCancel.setText(Utils.getTranslatedString("dialog_cancel"));
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Tapping the root area around the rows closes the sheet without calling the listener.
        view.findViewById(Utils.getViewId(getActivity(), "ll_root")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Applies the same landscape sizing as changeContainerParam when the view is created,
        // since onConfigurationChanged only runs on later changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 屏幕横向
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
            params.width = Utils.dip2px(getActivity(), 355);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mLinearLayout.setLayoutParams(params);

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mTvCancel.getLayoutParams();
            p.width = Utils.dip2px(getActivity(), 355);
            mTvCancel.setLayoutParams(p);
            p.gravity = Gravity.CENTER_HORIZONTAL;
        }

    }

    /**
     * Called on a configuration change and needs initView to have run first, because it reads
     * mLinearLayout and mTvCancel.
     */
    private void changeContainerParam(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 屏幕横向
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
            params.width = Utils.dip2px(getActivity(), 355);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mLinearLayout.setLayoutParams(params);

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mTvCancel.getLayoutParams();
            p.width = Utils.dip2px(getActivity(), 355);
            mTvCancel.setLayoutParams(p);
            p.gravity = Gravity.CENTER_HORIZONTAL;
        }

    }

    /**
     * Builds one 44dp-high row: dark text, a 20dp icon at the start with a 15dp gap, and 20dp of
     * start padding. The params object passed in gets its height set and is attached to this row.
     */
    private TextView constructorTextView(String text, LinearLayout.LayoutParams params) {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(Color.parseColor("#333333"));
        // The size is converted from 15dp to pixels and set with COMPLEX_UNIT_PX, so it follows
        // screen density but not the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(getActivity(), 15));
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        Drawable drawable = getResources().getDrawable(Utils.getDrawable(getActivity(), "ttos_moment_download"));
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set here for
        // the icon to show at 20dp.
        drawable.setBounds(0, 0, Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 20));
        textView.setCompoundDrawablePadding(Utils.dip2px(getActivity(), 15));
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setPadding(Utils.dip2px(getActivity(), 20), 0, 0, 0);

        params.height = Utils.dip2px(getActivity(), 44);
        textView.setLayoutParams(params);
        textView.setText(text);
        return textView;
    }

    /**
     * Closes the last sheet made by newInstance, but only while its dialog exists and is showing;
     * otherwise it does nothing.
     */
    public static void dismissWhenShow() {
        if (sheet != null && sheet.getDialog() != null && sheet.getDialog().isShowing()) {
            sheet.dismiss();
        }
    }
}

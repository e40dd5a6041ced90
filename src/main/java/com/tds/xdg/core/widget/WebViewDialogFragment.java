/*
 * Shows a URL from the fragment arguments in a full-screen, frameless dialog. The dialog has a
 * title, back and close buttons, and a retry view for load failures. onCreate picks the style,
 * onStart stretches the window over the whole screen including the cutout, and onViewCreated binds
 * the views and then calls initView, which subclasses extend. Each load shows a TDSToastManager
 * loading toast, and the web client delegate dismisses it when the page completes or fails.
 * Tapping the error view reloads the same URL and hides the view.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.R;

/**
 * 类描述  H5对话框
 */
public class WebViewDialogFragment extends SafeDialogFragment {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();

    /**
     * Argument keys shared with the subclass factory and read back in initView and loadWebView.
     */
    protected final static String ARGUMENT_TITLE = "argument_title";
    protected final static String ARGUMENT_URL = "argument_url";

    /**
     * Loading toast timeout in milliseconds: 1000 × 30 = 30,000, which is 30 seconds.
     */
    private final static int TIME_OUT = 1000 * 30;

    protected TextView webTitleTextView;
    protected ImageView webCloseImageView;
    protected ImageView webBackImageView;
    protected TextView netErrorTextView;
    protected LinearLayout netErrorView;
    protected TDSWebView containerWebView;

    /**
     * An empty title or URL is not stored; the layout's title then stays and loadWebView loads
     * nothing.
     */
    public static WebViewDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();

        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }

        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Skips all window changes when the activity is no longer alive or the dialog has no
        // window yet.
        if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
            return;
        }

        // params is the window's current attribute object; the size changes apply when
        // setAttributes runs below.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A fully transparent color replaces the default dialog window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        if (null != getDialog() && null != getDialog().getWindow()) {
            Window window = getDialog().getWindow();

            View decorView = window.getDecorView();
            // layoutInDisplayCutoutMode exists only from API 28; short-edges lets content extend
            // into the cutout area.
            if (Build.VERSION.SDK_INT >= 28) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }

            // Content is laid out as if the status bar were hidden.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        dialog.getWindow().setAttributes(params);
        // FLAG_FULLSCREEN hides the status bar while this window is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tds_common_webview_fullscreen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindView must run first, because initView and subclass overrides use the bound fields.
        bindView(view);
        initView();
    }

    private void bindView(View view) {
        webBackImageView = view.findViewById(R.id.webBackImageView);
        webCloseImageView = view.findViewById(R.id.webCloseImageView);
        webTitleTextView = view.findViewById(R.id.webTitleTextView);
        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        containerWebView = view.findViewById(R.id.containerWebView);
    }

    /**
     * Subclasses call this first. If the activity is gone it returns before setting any listener,
     * delegate or load.
     */
    protected void initView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString(ARGUMENT_TITLE, "");
            if (!TextUtils.isEmpty(title)) {
                webTitleTextView.setText(title);
            }
        }

        // Back steps through the page history and closes the dialog only when there is no earlier
        // page.
        webBackImageView.setOnClickListener(v -> {
            if (containerWebView.canGoBack()) {
                containerWebView.goBack();
            } else {
                dismiss();
            }
        });

        webCloseImageView.setOnClickListener(v -> {
            dismiss();
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false lets the WebView load every navigation itself.
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void showErrorView() {
                // The loading toast is dismissed before the retry view is shown.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

        });

        // The error view starts hidden after the load begins; the delegate shows it on failure.
        loadWebView();

        // The retry text is looked up by resource name in the activity.
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(v -> {
            loadWebView();
            netErrorView.setVisibility(View.GONE);
        });
    }

    /**
     * Loads the URL argument and shows a loading toast for up to TIME_OUT. Nothing happens when
     * the activity is gone or the URL is empty.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString(ARGUMENT_URL, "");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);
                TDSToastManager.instance().showLoading(activity, TIME_OUT);
            }
        }
    }
}

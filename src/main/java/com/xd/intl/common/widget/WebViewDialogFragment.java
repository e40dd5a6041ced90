/*
 * Shows a full-screen dialog with a title bar and a rounded web view that loads one URL taken from
 * the fragment arguments, with a loading indicator and a tap-to-retry error view. newInstance
 * packs the title and URL into a Bundle. initView finds and wires the views, reads the title, and
 * starts the first load through loadWebView, which the error view calls again on retry. The system
 * back key and the title-bar back arrow both step back through the web view's history before they
 * close the dialog. Side padding follows screen orientation, and onDestroy releases the web view.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.base.XDFullscreenDialogFragment;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;

public class WebViewDialogFragment extends XDFullscreenDialogFragment {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance, initView and loadWebView; they are protected, so
     * subclasses can read the same arguments.
     */
    protected static final String ARGUMENT_TITLE = "argument_title";
    protected static final String ARGUMENT_URL = "argument_url";

    /**
     * Value of 30,000 that loadWebView passes to showLoading as the loading indicator's timeout.
     */
    private static final int TIME_OUT = 30_000;

    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected FrameLayout flContentContainer;

    protected TDSWebView containerWebView;
    protected TextView webTitleTextView;
    protected ImageView webBackImageView;
    protected ImageView webCloseImageView;

    protected TextView netErrorTextView;
    protected LinearLayout netErrorView;

    /**
     * Title supplied by the caller, kept so that onReceivedTitle never replaces it with the page's
     * own title; it stays empty when no title was passed.
     */
    private String argumentTitle;

    public WebViewDialogFragment() { }

    /**
     * An empty title or URL is left out of the Bundle entirely, so later reads fall back to "".
     * For an empty URL, nothing is ever loaded and no indicator is shown.
     */
    public static WebViewDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment();
        webViewDialogFragment.setArguments(args);

        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }
        return webViewDialogFragment;
    }

    /**
     * 处理返回键的逻辑
     */
    @Override
    protected void onDialogBackPressed() {
        // The null check covers the time after onDestroy has cleared the field. Otherwise the web
        // history is used up one page at a time before the base class handles the key.
        if (containerWebView != null && containerWebView.canGoBack()) {
            containerWebView.goBack();
        } else {
            super.onDialogBackPressed();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tds_common_webview_fullscreen;
    }

    @Override
    public void initView(View view) {
        llRootContainer = view.findViewById(R.id.ll_root_container);
        titleBar = view.findViewById(R.id.title_bar);
        flContentContainer = view.findViewById(R.id.fl_content_container);

        webBackImageView = titleBar.findViewById(R.id.iv_back);
        webCloseImageView = titleBar.findViewById(R.id.iv_close);
        webTitleTextView = titleBar.findViewById(R.id.tv_title);
        netErrorView = view.findViewById(R.id.ll_error_view);
        netErrorTextView = view.findViewById(R.id.tv_error_tips);
        containerWebView = view.findViewById(R.id.containerWebView);

        final Activity activity = getActivity();
        // When the activity is gone, the method returns before the title, listeners, outline and
        // first load are set up, so the views are found but left unwired.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // 获取传入的标题
            argumentTitle = bundle.getString(ARGUMENT_TITLE, "");
            if (!TextUtils.isEmpty(argumentTitle)) {
                webTitleTextView.setText(argumentTitle);
            }
        }

        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same history-first order as onDialogBackPressed, but at the first page the
                // dialog is dismissed even if state was already saved.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returns false for every URL and leaves each navigation to the web view.
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) { }

            @Override
            public void onReceivedTitle(String title) {
                // The page title is shown only when no title was passed in; a null title becomes
                // "" so the previous text is cleared.
                if (TextUtils.isEmpty(argumentTitle)) {
                    webTitleTextView.setText(title == null ? "" : title);
                }
            }

            @Override
            public void onPageLoadingCompleted() {
                // Ends the loading indicator that loadWebView started.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                // A failed load also ends the indicator, so the error view is not covered by it.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }
        });

        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle is rebuilt from the view's current size each time the outline is
                // queried, so an 8dp corner radius survives resizing; setClipToOutline then trims
                // the web content to it.
                outline.setRoundRect(
                        0,
                        0,
                        view.getWidth(),
                        view.getHeight(),
                        UIUtils.INSTANCE.dp2px(getActivity(), 8f)
                );
            }
        });
        containerWebView.setClipToOutline(true);

        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));

        // Hidden at first. Tapping it reloads the original URL and hides it again until
        // showErrorView fires once more.
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        // Only landscape is adjusted at start; portrait keeps the layout's own padding until
        // onConfigurationChanged runs.
        Resources resources = getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adaptScreenLandscape();
            }
        }
    }

    @Override
    public View getTitleBarContainerView() {
        return titleBar;
    }

    @Override
    public View getContentContainerView() {
        return flContentContainer;
    }

    /**
     * Reads the URL from the arguments on each call, so a retry reloads the URL first passed in,
     * not the page the user had navigated to.
     */
    private void loadWebView() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString(ARGUMENT_URL, "");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);

                // The indicator stays up until onPageLoadingCompleted or showErrorView dismisses
                // it, or until TIME_OUT runs out.
                TDSToastManager.instance().showLoading(activity, TIME_OUT);
            }
        }
    }

    /**
     * Puts 35dp on the left and right of the root container and none on the top or bottom.
     */
    private void adaptScreenLandscape() {
        int systemInlay = UIUtils.INSTANCE.dp2px(35f);
        llRootContainer.setPadding(systemInlay, 0, systemInlay, 0);
    }

    private void adaptScreenPortrait() {
        int systemInlay = UIUtils.INSTANCE.dp2px(5f);
        llRootContainer.setPadding(systemInlay, 0, systemInlay, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets the 5dp portrait
        // padding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy so that later back presses skip the released web
        // view.
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

}

/*
 * Shows the Apple sign-in web page from the "extra_bundle_url" intent extra and reports the
 * outcome on the APPLE_AUTH_BROADCAST_NAME local broadcast, using the action codes defined in
 * BaseAuthActivity. The web view delegate watches each navigation for a URL containing
 * "apple/web/token" and sends success with the code and token, or failure with a "reason" entry.
 * The back button, close button and both system back paths send cancel whenever the web view has
 * no page to go back to. A failed load shows an error view, and tapping it reloads the same URL.
 */
package com.xd.intl.account.v2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.xd.intl.account.R;
import com.xd.intl.common.base.SafeNotchScreenBaseActivity;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;

import java.util.Collections;
import java.util.HashMap;

public class AppleAuthActivity extends SafeNotchScreenBaseActivity {

    /**
     * Listeners subscribe to this channel name. The two keys below name the entries of the success
     * payload map.
     */
    public static final String APPLE_AUTH_BROADCAST_NAME = "broadcast_apple_auth";
    public static final String APPLE_AUTH_CODE = "xdg_apple_code";
    public static final String APPLE_AUTH_TOKEN = "xdg_apple_token";

    private TDSWebView webView;
    private String currentUrl;
    private LinearLayout llErrorView;
    private TextView tvErrorView;

    /**
     * Returns null when the parameter is absent from the URL's query string.
     */
    private String extractUriParamsByName(String uriStr, String param) {
        return Uri.parse(uriStr).getQueryParameter(param);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.xd_tl_activity_apple_web_auth;
    }

    @Override
    public void initView(View root) {
        // Registered before the web view is looked up, which is why the callback checks webView
        // for null.
        setupBackInvokeAtLeastT();
        Intent intent = getIntent();
        if (intent != null) {
            // Uses the same literal key as BaseAuthActivity.EXTRA_BUNDLE_URL, so launchers can
            // fill either screen the same way.
            currentUrl = intent.getStringExtra("extra_bundle_url");
        }

        View btnBack = root.findViewById(R.id.iv_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Web history is walked first. Cancel is sent only when there is nothing left to
                // go back to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                            .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                    finish();
                }
            }
        });

        View btnClose = root.findViewById(R.id.iv_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                        .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });
        llErrorView = root.findViewById(R.id.ll_error_view);
        tvErrorView = root.findViewById(R.id.tv_error_tips);
        tvErrorView.setText(Res.getStringValue(this,"tds_network_error_retry"));
        webView = root.findViewById(R.id.wv_auth_container);
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Substring match anywhere in the URL, including the host or query.
                    if (url.contains("apple/web/token")) {
                        String code = extractUriParamsByName(url, "code");
                        String token = extractUriParamsByName(url, "token");
                        // Failure is sent only when both values are empty. Example:
                        // ".../apple/web/token?code=abc" succeeds with code "abc" and a null token
                        // in the payload.
                        if ((code == null || code.length() == 0) && (token == null || token.length() == 0)) {
                            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                                    .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED,
                                            Collections.singletonMap("reason", "Apple authorization's result has empty value"));
                            finish();
                        } else {
                            HashMap<String, Object> result = new HashMap<>();
                            result.put(APPLE_AUTH_CODE, code);
                            result.put(APPLE_AUTH_TOKEN, token);
                            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                                    .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_SUCCESS, result);
                            finish();
                        }
                    }
                }
                //交给webView自己处理
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
                // Hides the loading toast that the error-view retry shows.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                llErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(String title) {
                //doNothing
            }
        });
        // Retry hides the error view, shows loading and reloads the original URL rather than the
        // page that failed.
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llErrorView.setVisibility(View.GONE);
                TDSToastManager.instance().showLoading(AppleAuthActivity.this);
                webView.loadUrl(currentUrl);
            }
        });
        // With no URL there is nothing to show, so failure is broadcast and the screen closes at
        // once.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                    .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED,
                            Collections.singletonMap("reason", "web authorization url is empty."));
            finish();
        }
    }

    private void setupBackInvokeAtLeastT() {
        // On Android 13 and later, back gestures go to this callback. Older versions reach
        // onBackPressed instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                                .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Mirrors the back callback for older Android versions. super.onBackPressed closes the screen
     * after the cancel broadcast.
     */
    @Override
    public void onBackPressed() {
        //捕获返回键，处理Activity返回逻辑
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                    .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
            super.onBackPressed();
        }
    }

}

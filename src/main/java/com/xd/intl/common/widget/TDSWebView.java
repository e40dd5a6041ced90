/*
 * Wraps the platform WebView with fixed settings and built-in chrome and page clients that forward
 * selected events to two optional delegates. Loading completion, titles, main-frame errors, URL
 * overriding and history updates go to the client delegate, while file-chooser requests go to the
 * chrome delegate. When a delegate is unset, each callback falls back to the default behaviour or
 * does nothing. destroy stops loading and clears history, cache and both clients before releasing
 * the underlying view.
 */
package com.xd.intl.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TDSWebView extends WebView {

    private static final String TAG = "TDSWebView";
    private String APP_CACHE_DIR;

    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }
    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
        this.webChromeClientDelegate = webChromeClientDelegate;
    }

    /**
     * Both delegates are read on each callback, so they may be set or replaced at any time after
     * construction. A null delegate means nothing is forwarded.
     */
    TDSWebViewClientDelegate webViewClientDelegate;
    TDSWebChromeClientDelegate webChromeClientDelegate;

    public TDSWebView(Context context) {
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Settings are applied before the clients are installed, so they are in place before any
        // page can load.
        init();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the value 100 counts as finished, so intermediate progress is never
                // forwarded.
                if (newProgress == 100) {
                    if (webViewClientDelegate != null) {
                        webViewClientDelegate.onPageLoadingCompleted();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 标题是地址的一部分时不传递
                if (!getUrl().contains(title)) {
                    if (webViewClientDelegate != null) {
                        webViewClientDelegate.onReceivedTitle(title);
                    }
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                if (webChromeClientDelegate != null) {
                    webChromeClientDelegate.openFileChooser(uploadFile,acceptType, capture);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (webChromeClientDelegate != null) {
                    // The delegate's return value tells the WebView whether the chooser request
                    // was taken. Without a delegate, the default implementation answers.
                    return webChromeClientDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with about:blank and show the error
                // view. A failed sub-resource, such as an image, leaves the page as it is.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    if (webViewClientDelegate != null) {
                        webViewClientDelegate.showErrorView();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webViewClientDelegate != null) {
                    // The delegate sees only the URL. Returning true stops the WebView from
                    // loading it itself.
                    return webViewClientDelegate.shouldOverrideUrlLoading(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // The URL is logged only in debuggable environments.
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.i("TDSWebView.doUpdateVisitedHistory, url: " + url);
                }
                if (webViewClientDelegate != null) {
                    // The delegate is notified before the default handling runs.
                    webViewClientDelegate.doUpdateVisitedHistory(url, isReload);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

    }

    private void init() {
        APP_CACHE_DIR = getContext().getFilesDir().getAbsolutePath() + "/XDForumWebCache";

        final WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this, true);

        // Compatibility mode lets a secure page load some insecure content, as the platform
        // decides.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 通过反射调用，找不到方法时跳过
        Method setUniversalAccessMethod = null;
        Class settingsClass = webSettings.getClass();
        try {
            setUniversalAccessMethod = settingsClass.getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
        } catch (NoSuchMethodException e) {
            XDLogger.e(TAG + ":" + e.getMessage());
        }

        if (setUniversalAccessMethod != null) {
            try {
                // Passing false turns off script access from file URLs to any origin. The direct
                // call further down sets the same value again.
                setUniversalAccessMethod.invoke(webSettings, false);
            } catch (IllegalAccessException | InvocationTargetException e) {
                XDLogger.w(TAG + ":" + e.getMessage());
            }
        }

        // Local files may be loaded, but file URLs may not read other file or web origins through
        // script.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Text zoom is fixed at 100 percent so the system font-size setting does not scale page
        // text.
        webSettings.setTextZoom(100);

        String userAgent = webSettings.getUserAgentString();
        if (userAgent != null) {
            // A fixed SDK tag is appended to the default user agent. The step is skipped when the
            // default is null.
            webSettings.setUserAgentString(userAgent + " TapSDK 3.x  XD-Intl.SDK 6.x");
        }
    }

    @Override
    public void destroy() {
        // Loading a blank page first stops the current page's scripts while the view is torn down.
        // The view is also detached from its parent before super.destroy, as the platform
        // requires.
        loadUrl("about:blank");
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();

        getSettings().setJavaScriptEnabled(false);
        clearMatches();
        clearHistory();
        // Passing true also deletes cached files on disk, not only in memory.
        clearCache(true);
        clearDisappearingChildren();
        clearAnimation();
        removeAllViewsInLayout();
        removeAllViews();
        // Dropping both clients stops any later callbacks from reaching the delegates.
        setWebViewClient(null);
        setWebChromeClient(null);

        super.destroy();
    }

    /**
     * These are the callbacks the page and chrome clients forward. Loading completion is signalled
     * from progress 100, not from onPageFinished.
     */
    public interface TDSWebViewClientDelegate {
        void onPageLoadingCompleted();

        void showErrorView();

        void onReceivedTitle(String title);

        boolean shouldOverrideUrlLoading(String url);

        void doUpdateVisitedHistory(String url, boolean isReload);
    }

    /**
     * Implementations receive the WebView's ValueCallback and must deliver the chosen files
     * through it.
     */
    public interface TDSWebChromeClientDelegate {
        void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}

/*
 * A WebView that runs JavaScript and hands page events to two delegates that the host sets. The
 * built-in chrome client reports load completion and page titles to the client delegate, and
 * passes file-chooser requests to the chrome delegate when one is set. The built-in view client
 * swaps a failed main page for a blank page, asks the client delegate to show an error view, and
 * lets that delegate claim URLs before the default handling. The client delegate must be set
 * before any page loads, because these callbacks call it with no null check.
 */
package com.tds.xdg.architecture.utils.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

public class TDSWebView extends WebView {
    private static final String TAG = TDSWebView.class.getSimpleName();

    /**
     * Receives load, title, error and URL events; set it through setWebViewClientDelegate.
     */
    TDSWebViewClientDelegate webViewClientDelegate;
    /**
     * Optional; when it is null, file-chooser requests fall back to the default WebChromeClient
     * behaviour.
     */
    TDSWebChromeClientDelegate webChromeClientDelegate;

    public interface TDSWebViewClientDelegate {
        void onPageLoadingCompleted();

        void onReceivedTitle(String title);

        void showErrorView();

        boolean shouldOverrideUrlLoading(String url);
    }

    public interface TDSWebChromeClientDelegate {
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }

    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }

    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
        this.webChromeClientDelegate = webChromeClientDelegate;
    }

    public TDSWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress reaches 100 when the page is fully loaded, so completion is reported at
                // that point and not for partial steps.
                if(newProgress == 100) {
                    webViewClientDelegate.onPageLoadingCompleted();
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title that is part of the current URL, such as a page reporting its own
                // address as its title, is not forwarded.
                if(!getUrl().contains(title)) {
                    webViewClientDelegate.onReceivedTitle(title);
                }
            }

            /**
             * Hidden file chooser callback used by older WebView versions.
             */
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // No override annotation: older WebViews look this method up by signature, so it
                // can't be checked against a public superclass method.
                if(webChromeClientDelegate != null) {
                    webChromeClientDelegate.openFileChooser(uploadMsg, acceptType, capture);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if(webChromeClientDelegate != null) {
                    return webChromeClientDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                } else {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From M on, errors are handled by the WebResourceRequest overload
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // Loading about:blank replaces the WebView's built-in error page before the app's
                // own error view is shown.
                view.loadUrl("about:blank");
                webViewClientDelegate.showErrorView();
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only a failure of the top-level page counts; failed images, scripts or frames
                // leave the page as it is.
                if(request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    webViewClientDelegate.showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The delegate may keep the WebView from loading the URL (e.g. an app scheme it
                // hands to the system); otherwise the default decides.
                return webViewClientDelegate.shouldOverrideUrlLoading(url)
                        || super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Set last, once both clients are installed, so pages loaded after construction run
        // scripts.
        getSettings().setJavaScriptEnabled(true);
    }
}

/*
 * A WebView with JavaScript and DOM storage turned on. Its WebViewClient routes page traffic
 * through a WebBridgeController, which dispatches the page's calls to registered IWebFunction
 * handlers and sends native calls to the page through callHandler. Owners plug in the two
 * delegates to hear load and browser events, and attach an activity for the functions that need
 * one. destroy releases the controller before the view itself is destroyed.
 */
package com.xd.intl.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.xd.intl.web.bridge.IBridgeWebView;
import com.xd.intl.web.bridge.IWebFunction;
import com.xd.intl.web.bridge.IWebViewController;
import com.xd.intl.web.bridge.WebBridgeController;
import com.xd.intl.web.kit.BridgeWebChromeClient;
import com.xd.intl.web.kit.BridgeWebViewClient;
import com.xd.intl.web.kit.XDWebChromeClientDelegate;
import com.xd.intl.web.kit.XDWebViewClientDelegate;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The web view of the SDK's pages: JavaScript on, the "xd_jsbridge" interface through which the
 * page calls the web functions, and the clients that tell the page's owner about loads.
 */
@SuppressLint("SetJavaScriptEnabled")
public class XDBridgeWebView extends WebView implements IBridgeWebView {
    /**
     * Held weakly, so the view does not keep a finished activity alive. providerActivity falls
     * back to the view's context when this is empty.
     */
    private WeakReference<Activity> activityRef;
    private IWebViewController controller;
    private final WebBridgeController bridgeController;
    private final BridgeWebViewClient bridgeWebViewClient;
    private final BridgeWebChromeClient bridgeWebChromeClient = new BridgeWebChromeClient();

    public XDBridgeWebView(Context context) {
        this(context, null);
    }

    public XDBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The controller is created before the client that takes it, so the client never gets a
        // null controller.
        bridgeController = new WebBridgeController(this);
        bridgeWebViewClient = new BridgeWebViewClient(bridgeController);
        setWebViewClient(bridgeWebViewClient);
        setWebChromeClient(bridgeWebChromeClient);
    }

    public void setWebViewClientDelegate(XDWebViewClientDelegate delegate) {
        bridgeWebViewClient.setDelegate(delegate);
    }

    public void setWebChromeClientDelegate(XDWebChromeClientDelegate delegate) {
        bridgeWebChromeClient.setDelegate(delegate);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascript(Object javascriptInterface, String name) {
        // A null interface or a null name is skipped rather than passed to addJavascriptInterface.
        if (javascriptInterface != null && name != null) {
            addJavascriptInterface(javascriptInterface, name);
        }
    }

    @Override
    public Activity providerActivity() {
        // The attached activity is used first. If it is gone or none was attached, a view created
        // with an Activity context returns that context; otherwise the result is null.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null && getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        return activity;
    }

    @Override
    public void callHandler(String handlerName, Object data, Function1<? super String, Unit> callback) {
        // A null handler name becomes "". The Kotlin function is wrapped in a lambda for the
        // controller, and a null callback stays null.
        bridgeController.callHandler(handlerName == null ? "" : handlerName, data,
                callback == null ? null : s -> callback.invoke(s));
    }

    @Override
    public void registerHandler(IWebFunction function) {
        bridgeController.registerHandler(function);
    }

    @Override
    public void evaluate(String js, Object callback) {
        if (js != null) {
            evaluateJavascript(js, null);
        }
    }

    @Override
    public void setWebViewController(IWebViewController webViewController) {
        controller = webViewController;
    }

    @Override
    public IWebViewController providerWebViewController() {
        return controller;
    }

    @Override
    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void destroy() {
        // The controller is released while the WebView still exists, and only then is the view
        // destroyed.
        bridgeController.release();
        super.destroy();
    }
}

/*
 * Shows a payment web page in a dialog and turns what the page does into one WebPayCallback result
 * before the dialog closes. Navigations ending in "#success" or "#cancel", JSON messages the page
 * sends through the injected bridge, the close button and the back key each end the flow. Page
 * messages arrive on the "xd_android" interface, pass through mHandler and come back to
 * onJSJsonDataCall, where handleJSCallbackData routes them by action name. A list of allowed
 * intent schemes is fetched in onCreate and decides which "intent:" links may start another app.
 * Layout sizes switch between fixed landscape and portrait settings.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.base.CommonJSHandler;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.base.ICommonMessageHandler;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDLogger;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.R;
import com.tds.xdg.pay.entities.WebSchemesConfig;
import com.xd.intl.payment.payjs.XDPayJSInterface;
import com.xd.intl.payment.service.OSSWebSchemeApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment web page
 */
public class CNWebPayDialogFragment extends BaseDialogFragment implements ICommonMessageHandler {

    /**
     * Bundle keys used by newInstance; only the URL key is read back, in initView.
     */
    private static final String ARGUMENT_TITLE = "argument_title";
    private static final String ARGUMENT_URL = "argument_url";

    /**
     * Values of the "name" field in page messages that handleJSCallbackData acts on; any other
     * name is ignored.
     */
    private static final String JS_ACTION_OPEN_BROWSER = "action_openBrowser";
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON = "action_handleCloseButton";
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN = "action_handleCloseButtonByOwn";
    private static final String JS_ACTION_PAYMENT_CANCEL = "action_paymentCancel";
    private static final String JS_ACTION_PAYMENT_RESULT = "action_paymentResult";
    /**
     * Values of "result" in an action_paymentResult message; any other number is reported as a
     * failure code.
     */
    private static final int JS_PAYMENT_RESULT_CANCEL = 0;
    private static final int JS_PAYMENT_RESULT_SUCCESS = 1;
    public static final String TAG = "CNWebPayDialogFragment";

    protected TDSWebView containerWebView;
    protected LinearLayout netErrorView;

    protected TextView netErrorTextView;
    private ImageView ivClose;
    /**
     * Milliseconds passed to the loading indicator shown in loadWebView.
     */
    private static final int TIME_OUT = 5 * 1000;

    private WebPayCallback webPayCallback;
    /**
     * Starts as the URL argument, then follows every URL seen by shouldOverrideUrlLoading, so a
     * retry from the error view reloads the last navigation target rather than the first page.
     */
    private String currentLoadUrl;
    private CommonJSHandler<CNWebPayDialogFragment> mHandler;
    /**
     * Built once on the first hide request and reused, so the same instance can be removed and
     * posted again.
     */
    private Runnable mCloseButtonHideFallbackRunnable;
    /**
     * Stays null until the scheme fetch succeeds with data; while null, handleSchemeIntent starts
     * no app.
     */
    private List<String> androidSchemesData;

    /**
     * Receives page messages after mHandler has passed them on, whether they came from the page or
     * from the close-button fallback.
     */
    @Override
    public void onJSJsonDataCall(String data) {
        handleJSCallbackData(data);
    }

    /**
     * Each way of ending the dialog calls at most one of these methods, and only if a callback was
     * set, before dismissing.
     */
    public interface WebPayCallback {
        void payCancel();

        void payCompleted();

        void payFailed(int code, String message);
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    /**
     * An empty or null title or URL is left out of the arguments; with no URL, currentLoadUrl
     * becomes "" and loadWebView loads nothing.
     */
    public static CNWebPayDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the view exists so the scheme list can arrive before the page navigates
        // to an "intent:" link.
        fetchOSSWebSchemeData();
    }

    @Override
    protected void onDialogBackPressed() {
        // Reports a cancel before the base class handles the back press.
        if (webPayCallback != null) {
            webPayCallback.payCancel();
        }
        super.onDialogBackPressed();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.xdg_dialog_web_pay_cn;
    }

    protected void fetchOSSWebSchemeData() {
        Api api = Api.getInstance();
        OSSWebSchemeApiService service = api.getService(HostManager.getReplacedHost("https://static-assets.example/"), OSSWebSchemeApiService.class);
        // The request runs on an IO thread and the result is delivered on the main thread, the
        // same thread that runs the WebViewClient callbacks reading androidSchemesData.
        service.fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<WebSchemesConfig>() {
                    @Override
                    public void onSuccess(WebSchemesConfig data) {
                        if (data != null) {
                            // A null response leaves any earlier list in place.
                            androidSchemesData = data.intentSchemes;
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        // On failure the list stays as it was, and "intent:" links start no app
                        // while it is null.
                        XDLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                    }
                }));
    }

    @Override
    public void initView(View rootView) {
        // Created before the early return below, because the JS bridge and onDestroy both use it.
        mHandler = new CommonJSHandler<>(this);

        ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the close button counts as a cancel, then the dialog closes.
                if (webPayCallback != null) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });
        netErrorView = rootView.findViewById(R.id.netErrorView);
        netErrorTextView = rootView.findViewById(R.id.netErrorTextView);
        containerWebView = rootView.findViewById(R.id.containerWebView);
        Activity mActivity = getActivity();
        // With no live activity the web view is never configured or loaded.
        if (ActivityUtils.isActivityNotAlive(mActivity)) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentLoadUrl = bundle.getString(ARGUMENT_URL, "");
        }

        // Zero is a fully transparent color, so the dialog background shows until the page paints.
        containerWebView.setBackgroundColor(0);

        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rounds the corners by 8 dp; setClipToOutline below makes the page content follow
                // this shape.
                outline.setRoundRect(
                        0,
                        0,
                        view.getWidth(),
                        view.getHeight(),
                        UIUtils.dp2px(getActivity(), 8.0f)
                );
            }
        });
        containerWebView.setClipToOutline(true);


        containerWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 means the page finished loading, which closes the loading indicator started
                // in loadWebView.
                if (newProgress == 100) {
                    TDSToastManager.instance().dismiss();
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                    }
                }
            }
        });
        containerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("TDSWebView onReceivedError: errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures such as images are ignored. A main-frame failure replaces
                // the browser's error page with a blank page and shows the retry view.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    showErrorView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                XDLogger.i("inject interface on start");
                // Injected again on every page start, because each new page has a fresh window. It
                // defines window._xd_jsbridge.invoke, which forwards its argument to
                // xd_android.methodInvoke and logs an error if that call throws.
                String jsStr = "javascript:;(function (window) {\n" +
                        "  window._xd_jsbridge = {\n" +
                        "    invoke: function (urlString) {\n" +
                        "      try {\n" +
                        "             window.xd_android.methodInvoke(urlString)" +
                        "      } catch (error) {\n" +
                        "        console.error('xd-jsbridge error::', error)\n" +
                        "      }\n" +
                        "    },\n" +
                        "  };\n" +
                        "  window._xd_jsbridge.env = {};\n" +
                        "})(window);";
                containerWebView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        XDLogger.i("inject interface value: " + value);
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("TDSWebView shouldOverrideUrlLoading: url = " + url);
                }
                // Records the target before deciding, so a later retry reloads this URL.
                currentLoadUrl = url;
                if (url.contains("#success")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCompleted();
                    }
                    dismissAllowingStateLoss();
                } else if (url.contains("#cancel")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCancel();
                    }
                    dismissAllowingStateLoss();
                } else {
                    // Every URL without a result marker is decided by
                    // handlerShouldOverrideUrlLoading.
                    return handlerShouldOverrideUrlLoading(url);
                }
                // Only reached after a success or cancel, when the dialog is already being
                // dismissed.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Lets the page report order creation, success and failure to PaymentLogger under the name
        // "XDWebInterface".
        containerWebView.addJavascriptInterface(new XDPayJSInterface() {
            @Override
            @JavascriptInterface
            public void logCreateOrder(String orderId, String goodsId, String userId) {
                PaymentLogger paymentLogger = PaymentLogger.getInstance();
                paymentLogger.logWebCreateOrder(orderId, goodsId, userId);
            }

            @Override
            @JavascriptInterface
            public void logOrderCreateSuccess(String orderId, String goodsId, String userId) {
                PaymentLogger paymentLogger = PaymentLogger.getInstance();
                paymentLogger.logWebOrderCreateSuccess(orderId, goodsId, userId);
            }

            @Override
            @JavascriptInterface
            public void logOrderCreateFailed(String orderId, String goodsId, String userId, String errorMsg) {
                PaymentLogger paymentLogger = PaymentLogger.getInstance();
                paymentLogger.logWebOrderCreateFailed(orderId, goodsId, userId, errorMsg);
            }
        }, "XDWebInterface");
        containerWebView.addJavascriptInterface(new ICommonJSInterface() {
            @Override
            @JavascriptInterface
            public void methodInvoke(String data) {
                // JavascriptInterface methods run on a WebView thread, not the main thread, so the
                // raw data is handed to mHandler instead of being handled here.
                if (mHandler != null) {
                    mHandler.sendJSMethodInvokeData(data);
                }
            }
        }, "xd_android");
        // Runs only after all clients and interfaces are set, so the first page already sees the
        // bridge.
        loadWebView();
        netErrorTextView.setText(Res.getStringValue(mActivity, "tds_network_error_retry"));

        netErrorView.setVisibility(View.GONE);
        // A retry reloads currentLoadUrl and hides the error view again. A new main-frame error
        // shows it again.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });
        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                // Only landscape needs a change at start; the portrait settings are applied only
                // from onConfigurationChanged.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adaptScreenLandscape();
                }
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PaymentLogger paymentLogger = PaymentLogger.getInstance();
        paymentLogger.callPaymentPage();
    }

    /**
     * Starts loading currentLoadUrl and shows a loading indicator for up to TIME_OUT ms. Nothing
     * happens with no live activity or an empty URL.
     */
    private void loadWebView() {
        Activity mActivity = getActivity();
        if (ActivityUtils.isActivityNotAlive(mActivity)) {
            return;
        }
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(mActivity, TIME_OUT);
        }
    }

    /**
     * Expects JSON such as {"name":"action_paymentResult","data":{"result":1,"msg":""}}. It
     * matches "name" against the action constants and runs the first match; empty input, unknown
     * names and parse errors are only logged.
     */
    private void handleJSCallbackData(String data) {
        if (TextUtils.isEmpty(data)) {
            XDLogger.e("handleJSCallbackData jsonStr is empty");
            return;
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("handleJSCallbackData jsonStr: " + data);
        }
        try {
            JSONObject dataObject = new JSONObject(data);
            String jsonName = dataObject.optString("name");
            if (JS_ACTION_OPEN_BROWSER.equals(jsonName)) {
                String jsonData = dataObject.optString("data");
                openBrowser(jsonData);
                return;
            }

            // Both names lead to the same handling; the "by own" name is also what the
            // hide-fallback runnable sends.
            if (JS_ACTION_HANDLE_CLOSE_BUTTON.equals(jsonName) || JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN.equals(jsonName)) {
                JSONObject closeButton = dataObject.optJSONObject("data");
                if (closeButton != null) {
                    // A missing "isShow" means show, and a missing "duration" is 0.
                    boolean isShow = closeButton.optBoolean("isShow", true);
                    long duration = closeButton.optLong("duration");
                    handleCloseButton(isShow, duration);
                } else {
                    XDLogger.e("handle close button parse jsonStr error: data is null.");
                }
                return;
            }

            if (JS_ACTION_PAYMENT_CANCEL.equals(jsonName)) {
                // A missing or non-boolean "data" reads as false, and nothing happens.
                boolean isCancel = dataObject.optBoolean("data");
                handlePaymentCancel(isCancel);
                return;
            }

            if (JS_ACTION_PAYMENT_RESULT.equals(jsonName)) {
                JSONObject jsonData = dataObject.optJSONObject("data");
                if (jsonData != null) {
                    // A missing "result" reads as 0, which is treated as a cancel.
                    int result = jsonData.optInt("result");
                    String msg = jsonData.optString("msg");
                    handlePaymentResult(result, msg);
                } else {
                    XDLogger.e("handle payment result parse jsonStr error: data is null.");
                }
            }
        } catch (JSONException exception) {
            XDLogger.e("handleJSCallbackData parse jsonStr error: " + exception.getMessage());
        } catch (Exception exception) {
            XDLogger.e("handleJSCallbackData error: " + exception.getMessage());
        }
    }

    /**
     * Opens the page's URL outside the app; an empty URL is ignored.
     */
    private void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector and adding CATEGORY_BROWSABLE means only
            // activities that accept browsable VIEW intents can receive the URL, not a component
            // the page names.
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        }
    }

    /**
     * Showing makes the close button visible at once. Hiding it also starts a timer that later
     * sends a show request through mHandler, so the button cannot stay hidden for good.
     */
    private void handleCloseButton(boolean isShow, long duration) {
        if (isShow) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
            if (mHandler != null) {
                // The runnable builds
                // {"name":"action_handleCloseButtonByOwn","data":{"isShow":true}} and feeds it to
                // the same path page messages take, so it is handled like a page request to show
                // the button.
                if (mCloseButtonHideFallbackRunnable == null) {
                    // Shows the close button again once the duration has passed
                    mCloseButtonHideFallbackRunnable = new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name", JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN);
                                JSONObject jsonData = new JSONObject();
                                jsonData.put("isShow", true);
                                jsonObject.put("data", jsonData);
                            } catch (JSONException ignored) {

                            }
                            if (mHandler != null) {
                                mHandler.sendJSMethodInvokeData(jsonObject.toString());
                            }
                        }
                    };
                } else {
                    // A second hide request removes the pending timer before posting again. For
                    // example, hiding for 3000 ms and then for 5000 ms one second later brings the
                    // button back at about 6 seconds, not 3.
                    mHandler.removeCallbacks(mCloseButtonHideFallbackRunnable);
                }
                // A duration of 0 posts the show request at once, so the button comes back almost
                // right away.
                mHandler.postDelayed(mCloseButtonHideFallbackRunnable, duration);
            }
        }
    }

    /**
     * Only a true value cancels and closes; false leaves the dialog open.
     */
    private void handlePaymentCancel(boolean isCancel) {
        if (isCancel) {
            if (webPayCallback != null) {
                webPayCallback.payCancel();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Maps the page's result to one callback method, for example result 1 gives payCompleted and
     * result 2 with msg "x" gives payFailed(2, "x").
     */
    private void handlePaymentResult(int result, String msg) {
        if (webPayCallback != null) {
            if (result == JS_PAYMENT_RESULT_CANCEL) {
                webPayCallback.payCancel();
            } else if (result == JS_PAYMENT_RESULT_SUCCESS) {
                webPayCallback.payCompleted();
            } else {
                webPayCallback.payFailed(result, msg);
            }
        }
        // The dialog closes for every result, even when no callback is set.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Releases the handler before the web view is destroyed, and the null checks let this run
        // even if initView returned early.
        if (mHandler != null) {
            mHandler.release();
        }
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Re-applies the layout for the new orientation, switching between the two sets of fixed sizes
     * below.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    /**
     * Landscape
     */
    private void adaptScreenLandscape() {
        try {
            // Fixed 530 x 337 dp for both the web view and the error view, with margins cleared so
            // they line up.
            int newWidth = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(530f);
            int newHeight = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(337f);

            ViewGroup.LayoutParams netErrorLP = netErrorView.getLayoutParams();
            netErrorLP.width = newWidth;
            netErrorLP.height = newHeight;
            if (netErrorLP instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorLP).setMargins(0, 0, 0, 0);
            }

            ViewGroup.LayoutParams webLP = containerWebView.getLayoutParams();
            webLP.width = newWidth;
            webLP.height = newHeight;
            if (webLP instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) webLP).setMargins(0, 0, 0, 0);
            }

            // Moves the close button beside the web view's top edge. The portrait rules are
            // removed first because the two sets of rules would conflict.
            ViewGroup.LayoutParams closeLP = ivClose.getLayoutParams();
            if (closeLP instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) closeLP).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) closeLP).removeRule(RelativeLayout.ABOVE);
                ((RelativeLayout.LayoutParams) closeLP).addRule(RelativeLayout.ALIGN_TOP, containerWebView.getId());
                ((RelativeLayout.LayoutParams) closeLP).addRule(RelativeLayout.END_OF, containerWebView.getId());
            }
        } catch (Exception exception) {
            XDLogger.e("adaptScreenLandscape error: " + exception.getMessage());
        }
    }

    /**
     * Portrait
     */
    private void adaptScreenPortrait() {
        try {
            // Full width with 10 dp side margins and a fixed 413 dp height, the counterpart of the
            // landscape sizes.
            int newHeight = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(413f);
            int newMargin = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(10f);

            ViewGroup.LayoutParams netErrorLP = netErrorView.getLayoutParams();
            netErrorLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            netErrorLP.height = newHeight;
            if (netErrorLP instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorLP).setMargins(newMargin, 0, newMargin, 0);
            }

            ViewGroup.LayoutParams webLP = containerWebView.getLayoutParams();
            webLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            webLP.height = newHeight;
            if (webLP instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) webLP).setMargins(newMargin, 0, newMargin, 0);
            }

            // Puts the close button back above the web view, aligned to the parent's end, after
            // removing the landscape rules.
            ViewGroup.LayoutParams closeLP = ivClose.getLayoutParams();
            if (closeLP instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) closeLP).removeRule(RelativeLayout.ALIGN_TOP);
                ((RelativeLayout.LayoutParams) closeLP).removeRule(RelativeLayout.END_OF);
                ((RelativeLayout.LayoutParams) closeLP).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) closeLP).addRule(RelativeLayout.ABOVE, containerWebView.getId());
            }
        } catch (Exception exception) {
            XDLogger.e("adaptScreenPortrait error: " + exception.getMessage());
        }
    }

    /**
     * Returns false to let the web view load the URL itself and true when it has been handled
     * here.
     */
    private boolean handlerShouldOverrideUrlLoading(String url) {

        // http, https and javascript URLs always stay inside the web view.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        }

        Uri uri = null;

        try {
            uri = Uri.parse(url);
        } catch (Exception exception) {
            XDLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + exception.getMessage());
            // A URL that cannot be parsed is blocked rather than loaded.
            return true;
        }

        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();

        // "intent:" links take their own path with the scheme check; every other custom scheme
        // goes to a plain VIEW intent.
        if ("intent".equals(scheme)) {
            return handleSchemeIntent(url);
        }

        // If no activity accepts the URI, the error is logged and the URL is still blocked by the
        // return below.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } catch (Exception exception) {
            XDLogger.e("handlerShouldOverrideUrlLoading error: " + exception.getMessage());
        }
        return true;
    }

    /**
     * Always returns true, so the web view never loads an "intent:" URL itself, whether or not an
     * app is started.
     */
    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            XDLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }
        // An unparseable intent URI is dropped.
        if (intent == null) {
            return true;
        }
        // As in openBrowser, the intent can only reach browsable activities and cannot name a
        // component or selector.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        String scheme = intent.getScheme();
        if (androidSchemesData != null && androidSchemesData.size() > 0) {
            for (int i = 0; i < androidSchemesData.size(); i++) {
                String data = androidSchemesData.get(i);
                // The check is a substring test, so an entry of "alipays" allows the scheme
                // "alipays" and also "ali". Empty entries and an empty scheme never match.
                if (data != null && data.length() > 0 && scheme != null && scheme.length() > 0 && data.contains(scheme)) {
                    try {
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException exception) {
                        XDLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + exception.getMessage());
                        // When no app handles the scheme, the intent's package, if any, is opened
                        // as a store listing through the market URI scheme. If that also fails,
                        // the loop moves on to the next entry.
                        String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                startActivity(launchIntent);
                                return true;
                            } catch (Exception exception1) {
                                XDLogger.e("handleSchemeIntent try to guide to Google Play error: " + exception1.getMessage());
                            }
                        }
                    }
                }
            }
        }
        // Reached when no entry matched or every launch attempt failed; the link is still
        // consumed.
        return true;
    }


    /**
     * Closes the loading indicator, because onProgressChanged may not reach 100 after the blank
     * page replaces a failed load.
     */
    private void showErrorView() {
        TDSToastManager.instance().dismiss();
        netErrorView.setVisibility(View.VISIBLE);
    }
}

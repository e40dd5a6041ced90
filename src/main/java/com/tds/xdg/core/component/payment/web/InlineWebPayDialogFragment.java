/*
 * Shows a full-screen WebView page that sends back a product key, country, channel and payment
 * type, turns them into an order, and then hands off to a third-party payment page. Game
 * identifiers travel through the fragment arguments and are read back in initWebView, while the
 * result callback is held only in a field. The page calls a JavaScript bridge whose calls are
 * posted to MyHandler, which runs createInternalWebPayOrder or shows a toast on the main thread. A
 * successful order stores the selection in InlineWebPayConfig, opens ThirdWebPayDialogFragment
 * with the order's URL and id, and dismisses this dialog. The close button reports a user cancel
 * through the callback.
 */
package com.tds.xdg.core.component.payment.web;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.core.R;
import com.tds.xdg.core.entities.InlineWebPayConfig;
import com.tds.xdg.core.js.XDGInlineWebPayJavascriptInterface;
import com.tds.xdg.core.utils.CheckClickHelper;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.core.widget.WebViewDialogFragment;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.entities.InlineWebPayJsCallbackParams;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;

import java.lang.ref.WeakReference;

public class InlineWebPayDialogFragment extends WebViewDialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "InlineWebPayDialogFragment";
    /**
     * Name under which the bridge object is exposed to the page's JavaScript.
     */
    private static final String BRIDGE_NAME = "XDInlineWebPay";

    /**
     * Argument keys. The URL uses the literal key "argument_url", which ThirdWebPayDialogFragment
     * also uses.
     */
    private static final String KEY_GAME_ORDER_ID = "key_for_game_order_id";
    private static final String KEY_ROLE_ID = "key_for_game_role_id";
    private static final String KEY_SERVER_ID = "key_for_game_server_id";
    private static final String KEY_CLIENT_ID = "key_for_game_client_id";
    private static final String KEY_GAME_EXT = "key_for_game_ext";

    /**
     * Message.what codes that MyHandler switches on.
     */
    private static final int MESSAGE_SUBMIT_ORDER = 0;
    private static final int MESSAGE_SHOW_TOAST = 1;

    private ImageView ivClose;
    private TDSWebView webContainer;
    private LinearLayout llWebError;
    private String gameOrderId;
    /**
     * Starts as the argument URL and is overwritten by each navigation the page makes, so a retry
     * tap reloads the last URL navigated to rather than the first one.
     */
    private String currentLoadUrl;
    private String roleId;
    private String serverId;
    private String clientId;
    private String gameExt;
    /**
     * Created in initView; it processes bridge messages on the thread that created it.
     */
    private MyHandler mainThreadHandler;
    /**
     * Not stored in the arguments, so it exists only on the instance that newInstance or
     * setPaymentCallback filled in.
     */
    private TDSGlobalPaymentCallback<Object> paymentCallback;

    /**
     * Null values are skipped rather than stored, so initWebView later reads them back as empty
     * strings through its defaults.
     */
    public static InlineWebPayDialogFragment newInstance(
            String webUrl,
            String gameOrderId,
            String roleId,
            String serverId,
            String clientId,
            String gameExt,
            TDSGlobalPaymentCallback<Object> paymentCallback) {
        InlineWebPayDialogFragment fragment = new InlineWebPayDialogFragment();
        Bundle bundle = new Bundle();
        if (webUrl != null) bundle.putString("argument_url", webUrl);
        if (gameOrderId != null) bundle.putString(KEY_GAME_ORDER_ID, gameOrderId);
        if (roleId != null) bundle.putString(KEY_ROLE_ID, roleId);
        if (serverId != null) bundle.putString(KEY_SERVER_ID, serverId);
        if (clientId != null) bundle.putString(KEY_CLIENT_ID, clientId);
        if (gameExt != null) bundle.putString(KEY_GAME_EXT, gameExt);
        fragment.setArguments(bundle);
        fragment.setPaymentCallback(paymentCallback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a title-less full-screen theme here, in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.theme_full_screen_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_inline_web_pay, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window may be null, in which case no window animation is set.
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.theme_bottom_in_and_out_full_screen_dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        // This is a static switch that applies to every WebView in the process, not just this one.
        TDSWebView.setWebContentsDebuggingEnabled(false);
    }

    private void initView(View view) {
        ivClose = view.findViewById(R.id.iv_close);
        webContainer = view.findViewById(R.id.web_container);
        llWebError = view.findViewById(R.id.ll_web_error);
        TextView tvErrorText = view.findViewById(R.id.tv_error_tips);
        tvErrorText.setText(Res.getStringValue(getActivity(), "tds_network_error_retry"));
        initWebView();
        ivClose.setOnClickListener(this);
        llWebError.setOnClickListener(this);
        // Created here on the main thread, so the no-argument Handler binds to that thread's
        // looper and bridge messages run on the UI thread.
        mainThreadHandler = new MyHandler(this);
    }

    private void initWebView() {
        // Returns before any wiring or loading if the host activity is gone.
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        webContainer.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                llWebError.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Records the target URL and returns false, so the WebView loads every navigation
                // itself.
                currentLoadUrl = url;
                return false;
            }
        });
        // Bridge methods are called on a WebView background thread, not the UI thread, so each one
        // only wraps its string in a Message for mainThreadHandler.
        webContainer.addJavascriptInterface(new XDGInlineWebPayJavascriptInterface() {
            @Override
            public @JavascriptInterface void submitOrder(String params) {
                TDSLogger.i("Inline Web pay received message from webView: " + params);
                Message msg = Message.obtain();
                msg.what = MESSAGE_SUBMIT_ORDER;
                msg.obj = params;
                mainThreadHandler.sendMessage(msg);
            }

            @Override
            public @JavascriptInterface
            void showToast(String params) {
                TDSLogger.i("Inline Web pay received message from webView: " + params);
                Message msg = Message.obtain();
                msg.what = MESSAGE_SHOW_TOAST;
                msg.obj = params;
                mainThreadHandler.sendMessage(msg);
            }
        }, BRIDGE_NAME);
        // Missing keys default to empty strings here; with no arguments at all, nothing is loaded.
        Bundle data = getArguments();
        if (data != null) {
            currentLoadUrl = data.getString("argument_url", "");
            gameOrderId = data.getString(KEY_GAME_ORDER_ID, "");
            roleId = data.getString(KEY_ROLE_ID, "");
            serverId = data.getString(KEY_SERVER_ID, "");
            clientId = data.getString(KEY_CLIENT_ID, "");
            gameExt = data.getString(KEY_GAME_EXT, "");
            loadWebUrl();
        }
    }

    private void loadWebUrl() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // An empty URL loads nothing and shows no spinner. Otherwise the loading toast stays until
        // onPageLoadingCompleted or showErrorView dismisses it.
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            webContainer.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity);
        }
    }


    /**
     * 创建内站支付订单
     *
     * @param params 内站支付订单参数
     */
    private void createInternalWebPayOrder(String params) {
        // Returns early, dropping the submit, when CheckClickHelper.isFastDoubleClick reports
        // true.
        if (CheckClickHelper.isFastDoubleClick()) return;
        InlineWebPayJsCallbackParams tempOrderParams = null;
        try {
            Gson gson = new Gson();
            // Malformed JSON is only printed. It leaves the params null and reaches the failure
            // toast below, as does a JSON null.
            tempOrderParams = gson.fromJson(params, InlineWebPayJsCallbackParams.class);
        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        }
        if (tempOrderParams == null) {
            TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_pay_fail"));
            TDSLogger.e("handle web order params error, params is null");
            return;
        }
        // Final copy for the anonymous callback, which reads channel, payment type and country
        // after the order succeeds.
        final InlineWebPayJsCallbackParams finalTempOrderParams = tempOrderParams;
        // Product, country, channel and payment type come from the page; role, server, client,
        // game order id and extra come from the arguments.
        TDSGlobalPaymentComponent.getInstance().createInlinePayOrder(
                tempOrderParams.product_key,
                roleId,
                serverId,
                clientId,
                tempOrderParams.country,
                tempOrderParams.channel,
                tempOrderParams.payment_type,
                gameOrderId,
                gameExt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<InlineWebPayOrderResult>(new CallbackStub<InlineWebPayOrderResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The spinner shows from subscription start until onCallback dismisses it.
                        TDSToastManager.instance().showLoading(getActivity());
                    }

                    @Override
                    public void onCallback(InlineWebPayOrderResult result, TDSGlobalError error) {
                        TDSLogger.i("create inline web pay order result: " + result);
                        TDSToastManager.instance().dismiss();
                        // Success needs a non-null result and no error. Anything else shows the
                        // failure toast and leaves this dialog open.
                        if (result != null && error == null) {
                            // Saved into the InlineWebPayConfig singleton before the hand-off.
                            InlineWebPayConfig.getInstance().setPaymentChannel(finalTempOrderParams.channel);
                            InlineWebPayConfig.getInstance().setPaymentType(finalTempOrderParams.payment_type);
                            InlineWebPayConfig.getInstance().setSelectedRegion(finalTempOrderParams.country);
                            // The callback is passed on, so the result check that runs after the
                            // third-party page closes reports to the same callback.
                            ThirdWebPayDialogFragment fragment = ThirdWebPayDialogFragment.newInstance(
                                    result.thirdWebPayUrl,
                                    clientId,
                                    result.orderId,
                                    paymentCallback
                            );
                            // If there is no activity, the third-party page is not shown, but this
                            // dialog is still dismissed below.
                            if (!fragment.isAdded()) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    fragment.show(activity.getFragmentManager(), ThirdWebPayDialogFragment.class.getSimpleName());
                                }
                            }
                            // The state-loss variant lets the dismiss go through even if the
                            // activity state has already been saved.
                            dismissAllowingStateLoss();
                        } else {
                            TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_pay_fail"));
                            TDSLogger.e(error != null ? error.getMessage() : "create inline web pay result is null");
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // The cancel toast and the cancel result with code 1 are sent only while the activity is
        // alive; the dialog is dismissed either way.
        if (v == ivClose) {
            Activity activity = getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(getActivity(), "tds_pay_cancel"));
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallback(new TDSGlobalPaymentResult(
                            1, "cancel payment by user"), null);
                } else {
                    TDSLogger.e("PaymentCallback is null, can't notify the result");
                }
            }
            dismissAllowingStateLoss();
        } else if (v == llWebError) {
            Activity activity = getActivity();
            if (ActivityUtils.isActivityNotAlive(activity)) {
                return;
            }
            loadWebUrl();
            llWebError.setVisibility(View.GONE);
            // Shows the spinner even when currentLoadUrl is empty and nothing reloads.
            TDSToastManager.instance().showLoading(activity);
        }
    }

    public void setPaymentCallback(TDSGlobalPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * once the fragment is collected, messages are dropped.
     */
    static class MyHandler extends Handler {

        private final WeakReference<InlineWebPayDialogFragment> mDialogRef;

        public MyHandler(InlineWebPayDialogFragment dialog) {
            mDialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            InlineWebPayDialogFragment inlineWebPayDialogFragment = mDialogRef.get();
            if (inlineWebPayDialogFragment != null) {
                switch (msg.what) {
                    case MESSAGE_SUBMIT_ORDER:
                        try {
                            // Exceptions from order creation, including a ClassCastException from
                            // a non-String obj, are logged instead of crashing the main thread.
                            inlineWebPayDialogFragment.createInternalWebPayOrder((String) msg.obj);
                        } catch (Exception exception) {
                            TDSLogger.e(exception.getMessage());
                        }
                        break;
                    case MESSAGE_SHOW_TOAST:
                        try {
                            // The page's string is shown as the toast text exactly as received.
                            TDSToastManager.instance().showShortMessage(inlineWebPayDialogFragment.getActivity(), (String) msg.obj);
                        } catch (Exception exception) {
                            TDSLogger.e(exception.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

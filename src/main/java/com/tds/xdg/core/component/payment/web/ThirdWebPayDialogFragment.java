/*
 * Hosts the third-party payment page for an order created in InlineWebPayDialogFragment, and
 * inherits the remote scheme list and app-launch routing from BaseWebPayDelegate. Client and order
 * ids are read from the arguments in onViewCreated. Navigations go through
 * handlerShouldOverrideUrlLoading, except those whose URL contains "#success", which close the
 * dialog. Each dismissal, whether by the close button, by back on the first page or by success,
 * runs onDismiss, which opens DialogPaymentResultConfirm with the ids and the callback so the
 * outcome can be checked.
 */
package com.tds.xdg.core.component.payment.web;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.core.R;
import com.tds.xdg.core.widget.DialogPaymentResultConfirm;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;

public class ThirdWebPayDialogFragment extends BaseWebPayDelegate {

    private static final String KEY_CLIENT_ID = "key_for_game_client_id";
    private static final String KEY_ORDER_ID = "key_for_order_id";

    private String clientId;
    private String orderId;
    /**
     * Set only through newInstance or setPaymentCallback, and passed on to the result dialog.
     */
    private TDSGlobalPaymentCallback<Object> paymentCallback;

    public static ThirdWebPayDialogFragment newInstance(
            String webUrl,
            String clientId,
            String orderId,
            TDSGlobalPaymentCallback<Object> paymentCallback
    ) {
        ThirdWebPayDialogFragment fragment = new ThirdWebPayDialogFragment();
        Bundle bundle = new Bundle();
        // Null values are left out, so handleIntentExtra reads them back as null.
        if (webUrl != null) bundle.putString("argument_url", webUrl);
        if (clientId != null) bundle.putString(KEY_CLIENT_ID, clientId);
        if (orderId != null) bundle.putString(KEY_ORDER_ID, orderId);
        fragment.setArguments(bundle);
        fragment.setPaymentCallback(paymentCallback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.theme_full_screen_dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The argument read and the WebView delegate setup both follow the super call; initWebView
        // uses the inherited containerWebView.
        super.onViewCreated(view, savedInstanceState);
        handleIntentExtra();
        initWebView();
    }

    private void handleIntentExtra() {
        Bundle data = getArguments();
        if (data != null) {
            clientId = data.getString(KEY_CLIENT_ID, null);
            orderId = data.getString(KEY_ORDER_ID, null);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The confirm dialog is opened before the base dismiss handling, from the host activity's
        // fragment manager.
        showCheckPaymentResultDialog();
        super.onDismiss(dialog);
    }

    private void initWebView() {
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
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
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // A null URL returns false.
                if (url != null) {
                    // a url containing "#success" closes the page right away
                    if(url.contains("#success")){
                        // Dismissing triggers onDismiss and so the result check; the method then
                        // returns false.
                        dismissAllowingStateLoss();
                    } else {
                        // intercept url with scheme
                        return handlerShouldOverrideUrlLoading(url);
                    }
                }
                return false;
            }
        });
    }

    private void showCheckPaymentResultDialog() {
        // Passes the order's client id, order id and callback to the confirmation dialog.
        DialogPaymentResultConfirm paymentResultConfirm = DialogPaymentResultConfirm.newInstance(
                clientId,
                orderId,
                paymentCallback
        );
        if (!paymentResultConfirm.isAdded()) {
            //noinspection ConstantConditions
            paymentResultConfirm.show(getActivity().getFragmentManager(), DialogPaymentResultConfirm.class.getSimpleName());
        }
    }

    public void setPaymentCallback(TDSGlobalPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }
}

/*
 * Runs one web payment. `onCreate` reads the URL from the arguments and launches
 * `XDWebPayCCTMainActivity` for a result. `onActivityResult` turns that result into at most one
 * `WebPayCallback` call and then dismisses. A successful result carries the redirect URL, whose
 * result parameter decides between completed, cancelled and error.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.HttpUtils;

/**
 * @Description：Web支付弹窗
 */

public class WebPaymentFragment extends DialogFragment {
    public static final String TAG = "WebPaymentFragment";

    private static final String EXTRA_PAYMENT_URL = "extra_payment_url";

    private String mPaymentUrl;
    private WebPayCallback mWebPayCallback;

    public WebPaymentFragment() {

    }

    public static WebPaymentFragment newInstance(String paymentUrl, WebPayCallback callback) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PAYMENT_URL, paymentUrl);
        fragment.setArguments(bundle);
        fragment.setPaymentCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        PaymentLogger.getInstance().callPaymentPage();

        // An empty or missing URL fails at once with `payError`, and no activity is started.
        if (TextUtils.isEmpty(mPaymentUrl)) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("web pay url is empty!");
            }

            dismissAllowingStateLoss();
        } else if (savedInstanceState == null) {
            Intent intent = new Intent(getActivity(), XDWebPayCCTMainActivity.class);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_ACTION, "action_directWebPay");
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, mPaymentUrl);
            startActivityForResult(intent, XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE);
        }
    }

    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPaymentUrl = bundle.getString(EXTRA_PAYMENT_URL);
        }
    }

    public void setPaymentCallback(WebPayCallback callback) {
        this.mWebPayCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request code is treated as an error and ends the flow.
        if (requestCode != XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("Invalid request code: " + requestCode);
            }
            dismissAllowingStateLoss();
            return;
        }

        if (data != null) {
            // This is checked before the result code because this case also arrives as
            // `RESULT_CANCELED`. Without it, a device with no custom tab browser would be reported
            // as a user cancel.
            if (data.getBooleanExtra(XDWebPayCCTMainActivity.NO_ACTIVITY_EXCEPTION, false)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("unsupported Chrome Custom Tabs Service.");
                }
                dismissAllowingStateLoss();
                return;
            }
        }


        // Any result code other than OK or CANCELED reaches the final dismiss without any
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String url = data.getStringExtra(XDWebPayCCTMainActivity.EXTRA_URL);
                onWebPaymentComplete(url);
            }else {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("result data is empty.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payCancel();
            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * Query and fragment parameters are merged. Because the fragment is added second, its values
     * override same-named query values; for example, a URL ending in
     * `?result=cancel#result=success` reports `payCompleted`.
     */
    private void onWebPaymentComplete(String responseURL) {
        if (responseURL != null) {
            Uri uri = Uri.parse(responseURL);
            Bundle bundle = HttpUtils.parseUrlQueryString(uri.getQuery());
            bundle.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));

            String result = bundle.getString("result");

            if ("success".equals(result)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCompleted();
                }
            } else if ("cancel".equals(result)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCancel();
                }
            } else {
                if (mWebPayCallback != null) {
                    String err = "payment error result is " + result;
                    mWebPayCallback.payError(err);
                }
            }

        } else {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("redirect url is empty.");
            }

        }

    }

    /**
     * `payError` receives a readable reason string built in this class, such as the rejected
     * request code or result value.
     */
    public interface WebPayCallback {
        void payCompleted();

        void payCancel();

        void payError(final String errorMsg);
    }
}

/*
 * Shows a payment page in a web dialog and reports when the page reaches its success marker.
 * newInstance packs the title and URL into the fragment arguments, and the caller then sets a
 * WebPayCallback. After super.onViewCreated, a delegate on containerWebView dismisses the
 * TDSToastManager toast when loading completes. On error it also shows netErrorView, and once a
 * visited URL contains "#success" it closes the dialog and then calls paySuccess.
 */
package com.tds.xdg.core.component.payment.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tds.xdg.architecture.utils.web.TDSWebView;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.core.widget.WebViewDialogFragment;

public class WebPayDialogFragment extends WebViewDialogFragment {

    public static final String TAG = "WebPayDialogFragment";
    /**
     * Held in a plain field rather than the arguments, so a fragment the system recreates comes
     * back without it, and a success then only closes the dialog.
     */
    private WebPayCallback webPayCallback;

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    /**
     * A null or empty title or url leaves its key out of the arguments entirely.
     */
    public static WebPayDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        WebPayDialogFragment fragment = new WebPayDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString("argument_title", title);
        }

        if (!TextUtils.isEmpty(url)) {
            args.putString("argument_url", url);
        }

        return fragment;
    }

    public interface WebPayCallback {
        void paySuccess();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // the payment page signals completion through a "#success" fragment
                if (url.contains("#success")) {
                    dismiss();
                    if (webPayCallback != null) {
                        webPayCallback.paySuccess();
                    }
                }
                return false;
            }
        });
    }
}

/*
 * Hosts the Chrome Custom Tab that shows the payment page and turns what happens there into an
 * activity result for `WebPaymentFragment`. `onCreate` opens the tab and registers a local
 * receiver for relayed redirect URLs. A redirect arriving through `onNewIntent` finishes with
 * `RESULT_OK` and the URL, while coming back to this activity without one finishes with
 * `RESULT_CANCELED`. `CCTActivityHelper` binds to the custom tabs service between `onStart` and
 * `onStop` and preloads the URL once connected.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.xd.intl.common.cct.CCTActivityHelper;
import com.xd.intl.common.cct.CustomTabUtils;
import com.xd.intl.common.cct.WebPayCustomTab;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

import tds.androidx.core.content.LocalBroadcastManager;

public class XDWebPayCCTMainActivity extends Activity implements CCTActivityHelper.IConnectionCallback {
    public static final int WEB_PAY_CCT_REQUEST_CODE = 1001;

    public static final String EXTRA_ACTION = "XDWebPayCCTMainActivity.extra_action";
    public static final String EXTRA_URL = "XDWebPayCCTMainActivity.extra_url";
    public static final String INTENT_ACTION_REFRESH = "XDWebPayCCTMainActivity.intent_action_refresh";
    public static final String NO_ACTIVITY_EXCEPTION = "XDWebPayCCTMainActivity.no_activity_exception";

    private CCTActivityHelper mCCTActivityHelper;
    private BroadcastReceiver mRedirectReceiver;
    private String mPaymentUrl;

    /**
     * This starts true and is cleared only after the tab opens on first creation, so a recreated
     * activity reports a cancel on its first resume.
     */
    private boolean shouldCloseCustomTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance started by `SchemeCCTActivity` with the redirect action has no payment to
        // wait for. It asks `SchemeCCTActivity` to close and returns `RESULT_CANCELED` without
        // opening a tab.
        if (SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(getIntent().getAction())) {
            PaymentLogger.getInstance().cancelByCreateDirectly();
            XDLogger.w("can't open this page directly, unknown web pay redirect action!");
            Intent intent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The helper is created only past the redirect check, which is why `onStart`, `onStop` and
        // `onDestroy` test it for null.
        mCCTActivityHelper = new CCTActivityHelper();
        mCCTActivityHelper.setConnectionCallback(this);

        // On recreation the tab is not reopened and no redirect receiver is registered.
        if (savedInstanceState == null) {
            Intent parseIntent = getIntent();
            if (parseIntent != null) {
                parseIntent.getStringExtra(EXTRA_ACTION);
                mPaymentUrl = parseIntent.getStringExtra(EXTRA_URL);

                WebPayCustomTab customTab = new WebPayCustomTab(mPaymentUrl, mCCTActivityHelper.getSession());
                final boolean isBrowserStart = customTab.openCustomTab(this, CustomTabUtils.getChromePackage());
                // Marks the coming `onResume` as the one that follows launching the tab, so it is
                // not taken as a return from the tab.
                shouldCloseCustomTab = false;

                // No browser could take the custom tab. The caller's intent is returned with
                // `NO_ACTIVITY_EXCEPTION` set, so `WebPaymentFragment` reports it as unsupported
                // rather than cancelled.
                if (!isBrowserStart) {
                    PaymentLogger.getInstance().cancelByNoActivityException(mPaymentUrl);
                    getIntent().putExtra(NO_ACTIVITY_EXCEPTION, true);
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                    return;
                }
            }
            // Takes the URL rebroadcast by `SchemeCCTActivity` and restarts this activity with the
            // refresh action. Single-top with clear-top routes that intent to this instance's
            // `onNewIntent` while it is in the task.
            mRedirectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String data = intent.getStringExtra(XDWebPayCCTMainActivity.EXTRA_URL);
                    PaymentLogger.getInstance().refreshByReceivedBroadcast(data);
                    Intent broadcastIntent = new Intent(XDWebPayCCTMainActivity.this, XDWebPayCCTMainActivity.class);
                    broadcastIntent.setAction(XDWebPayCCTMainActivity.INTENT_ACTION_REFRESH);
                    broadcastIntent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, data);
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    XDWebPayCCTMainActivity.this.startActivity(broadcastIntent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mRedirectReceiver, new IntentFilter(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mCCTActivityHelper != null)
            mCCTActivityHelper.bindCustomTabsService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after the first one means the user came back from the tab without a redirect,
        // so the payment ends as cancelled.
        if (shouldCloseCustomTab) {
            PaymentLogger.getInstance().webPaymentCancelByResume();
            sendResult(RESULT_CANCELED, null);
        }
        shouldCloseCustomTab = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The refresh action comes from the redirect receiver and also closes
            // `SchemeCCTActivity`. The redirect action comes straight from `SchemeCCTActivity`.
            // Both return the intent, whose `EXTRA_URL` holds the redirect URL.
            if (INTENT_ACTION_REFRESH.equals(intent.getAction())) {
                Intent mIntent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                sendResult(RESULT_OK, intent);
            } else if (SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(intent.getAction())) {
                sendResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * Unregisters the redirect receiver before finishing, so no later relay restarts this
     * activity. The first argument is passed to `setResult` as the result code, and data, when
     * present, carries `EXTRA_URL` back to the caller.
     */
    private void sendResult(int requestCode, Intent data) {
        if (mRedirectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedirectReceiver);
        }
        if (data != null) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.i("CCT web pay result responseURL: " + data.getStringExtra(EXTRA_URL));
            }
            setResult(requestCode, data);
        } else {
            setResult(requestCode, null);
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCCTActivityHelper != null)
            mCCTActivityHelper.unbindCustomTabsService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCCTActivityHelper != null) {
            mCCTActivityHelper.setConnectionCallback(null);
        }
    }

    @Override
    public void onCustomTabsConnected() {
        // This is only a prefetch hint. A parse or prefetch failure is logged, and the tab already
        // opened in `onCreate` goes on as before.
        if (mPaymentUrl != null) {
            Uri uri;
            try {
                uri = Uri.parse(mPaymentUrl);
                mCCTActivityHelper.mayLaunchUrl(uri, null, null);
            } catch (Exception e) {
                XDLogger.w("can be ignored error: mayLaunchUrl error, " + e.getMessage());
            }
        }
    }

    @Override
    public void onCustomTabsDisconnected() {

    }
}

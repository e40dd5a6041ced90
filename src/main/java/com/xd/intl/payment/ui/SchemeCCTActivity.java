/*
 * Receives the payment redirect URL that arrives as intent data and relays it to
 * `XDWebPayCCTMainActivity`. It starts that activity with single-top and clear-top flags, so an
 * existing instance in the task gets the URL through `onNewIntent`. When a result of
 * `RESULT_CANCELED` comes back instead, the URL is resent as a local broadcast. This activity
 * stays open until the `INTENT_ACTION_PAGE_DESTROY` local broadcast arrives.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;

import tds.androidx.core.content.LocalBroadcastManager;

public class SchemeCCTActivity extends Activity {
    public static final int WEB_PAY_CCT_REDIRECT_REQUEST_CODE = 1002;

    public static final String INTENT_ACTION_CCT_REDIRECT = "SchemeCCTActivity.action_cctRedirect";
    public static final String INTENT_ACTION_PAGE_DESTROY = "SchemeCCTActivity.action_pageDestroy";

    private BroadcastReceiver mCloseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the relay starts, so a destroy broadcast sent while
        // the payment activity handles the redirect is not missed.
        mCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, new IntentFilter(INTENT_ACTION_PAGE_DESTROY));

        Intent schemeIntent = getIntent();
        String dataString = schemeIntent.getDataString();
        // The raw data string, possibly null, is logged and forwarded unchanged as `EXTRA_URL`.
        PaymentLogger.getInstance().receivedWebSchemeData(dataString);

        Intent intent = new Intent(this, XDWebPayCCTMainActivity.class);
        intent.setAction(INTENT_ACTION_CCT_REDIRECT);
        intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, dataString);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The answer comes back through `onActivityResult`, which does not check this request
        // code.
        startActivityForResult(intent, WEB_PAY_CCT_REDIRECT_REQUEST_CODE);
        // From API 34 the newer call turns off the open transition; older versions slide the pages
        // horizontally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(0, 0, 0);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A freshly created `XDWebPayCCTMainActivity` started with the redirect action returns
        // `RESULT_CANCELED`. The URL is therefore rebroadcast locally, where the redirect receiver
        // of the instance that opened the tab can take it.
        if (resultCode == Activity.RESULT_CANCELED) {
            Intent intent = new Intent(INTENT_ACTION_CCT_REDIRECT);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, getIntent().getDataString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps `LocalBroadcastManager` from holding a receiver of a finished
        // activity.
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
        super.onDestroy();
    }
}

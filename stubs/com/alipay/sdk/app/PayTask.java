// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. payV2 hands
// an order to the Alipay app; none is here, so the order is never paid: it answers as a player
// who closes the payment sheet (resultStatus 6001), unless a test's own call set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the status the next payV2 answers with (e.g. "9000" paid); used once. */
    public static void setNextResultStatus(String status) {
        nextStatus = status;
    }

    /**
     * Returns at once and opens nothing, while the real payV2 blocks its caller until Alipay's
     * payment page answers.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "user cancelled");
        return result;
    }
}

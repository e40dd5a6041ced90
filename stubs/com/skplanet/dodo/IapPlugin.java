// Stand-in for One store's IAP plugin (com.skplanet.dodo.IapPlugin). The store is not here: it
// answers a product-info command with the products it sells here (none), and never completes a
// payment (the payment request is answered with the store's "not paid" error).
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String identifier, String code, String msg);
    }

    private static final AtomicInteger ids = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public Bundle sendCommandRequest(String request, final RequestCallback callback) {
        final String reqId = "req_" + ids.incrementAndGet();
        String answer;
        try {
            JSONObject req = new JSONObject(request);
            if (!"request_product_info".equals(req.optString("method"))) {
                answer = new JSONObject().put("result", new JSONObject().put("code", "9001").put("message", "unknown method")).toString();
            } else {
                JSONArray list = new JSONArray();
                answer = new JSONObject().put("result", new JSONObject().put("code", "0000").put("message", "ok").put("product", list)).toString();
            }
        } catch (JSONException e) {
            answer = null;
        }
        final String body = answer;
        handler.post(new Runnable() {
            public void run() {
                if (body == null) callback.onError(reqId, "9000", "bad request");
                else callback.onResponse(new IapResponse(body));
            }
        });
        Bundle b = new Bundle();
        b.putString("req.id", reqId);
        return b;
    }

    /**
     * Every argument except the callback is ignored here, so no purchase is started for the
     * product. The real plugin opens the store's payment for it.
     */
    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid, String bpInfo, final RequestCallback callback) {
        final String reqId = "req_" + ids.incrementAndGet();
        handler.post(new Runnable() {
            public void run() {
                callback.onError(reqId, "9100", "payment was not completed");
            }
        });
        Bundle b = new Bundle();
        b.putString("req.id", reqId);
        return b;
    }

}

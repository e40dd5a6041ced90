/*
 * Builds a GET for the notice path with client_id as the query, signs it with a MAC Authorization
 * header, and sends it asynchronously on the registered client's OkHttp instance. Success needs
 * both a 2xx status and "success": true. Signing errors, network failures, error answers and
 * unparsable bodies all become failure messages. Results are posted to the main looper and go to
 * whatever listener the singleton holds when they run, so a listener set between request and
 * answer receives the earlier request's result.
 */
package com.tds.moment;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the moment notices of the signed-in user for the game's client id, through the moment
 * SDK's client registered with Skynet (which adds the X-UA header), signed with the token's MAC key.
 * The answer's "data" object is handed to the listener, on the main thread.
 */
public class NoticeHandler {
    /**
     * The path is appended to the server base and is also part of the signed text.
     */
    static final String NOTICE_PATH = "/moment/v1/notice";
    private static NoticeHandler instance;
    private NoticeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NoticeListener {
        void onGetNoticeSuccess(String s);

        void onGetNoticeFail(String errMsg);
    }

    /**
     * One handler for the app; the latest listener gets the answers.
     */
    public static synchronized NoticeHandler getInstance(NoticeListener listener) {
        if (instance == null) {
            instance = new NoticeHandler();
        }
        // The listener is replaced on every call, even with null, which silences answers still in
        // flight.
        instance.listener = listener;
        return instance;
    }

    public void startObserverNotice(String clientId, AccessToken token) {
        TdsApiClient client = Skynet.getInstance().getTdsClient(TapTapMomentSdk.SDK_NAME);
        // The moment server; the setting "tds.moment.server" points it elsewhere
        HttpUrl url = HttpUrl.get(System.getProperty("tds.moment.server", "https://www.taptap.com") + NOTICE_PATH)
                .newBuilder().addQueryParameter("client_id", clientId).build();
        Request request;
        try {
            // A signing error is reported through the same main-thread path as a network error,
            // and no request is sent.
            request = new Request.Builder().url(url).header("Authorization", macAuthorization(token, url)).get().build();
        } catch (GeneralSecurityException e) {
            fail(e.getMessage());
            return;
        }
        client.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and closes it, so it can be read only once.
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing success field counts as false, so a 2xx answer without it is still
                    // a failure.
                    if (response.isSuccessful() && json.optBoolean("success")) {
                        // A success without a data object throws JSONException here, which the
                        // catch turns into the invalid-answer failure.
                        succeed(json.getJSONObject("data").toString());
                    } else {
                        JSONObject data = json.optJSONObject("data");
                        // The error text prefers data.msg and otherwise falls back to the raw
                        // body.
                        fail(data != null ? data.optString("msg", body) : body);
                    }
                } catch (JSONException e) {
                    fail("invalid notice answer: " + body);
                }
            }
        });
    }

    /**
     * MAC token authorization: the HMAC of timestamp, nonce, method, path with query, host and port,
     * one per line.
     */
    private static String macAuthorization(AccessToken token, HttpUrl url) throws GeneralSecurityException {
        // The timestamp is in seconds, not milliseconds, and is echoed in the header's ts.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The nonce is the first eight characters of a random UUID, all hex digits.
        String nonce = UUID.randomUUID().toString().substring(0, 8);
        String path = url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
        // Example for client id abc on an https server with no explicit port: the path line is
        // /moment/v1/notice?client_id=abc, the port line is 443 (HttpUrl fills the scheme
        // default), and the text ends with an empty line before the final newline.
        String text = ts + "\n" + nonce + "\nGET\n" + path + "\n" + url.host() + "\n" + url.port() + "\n\n";
        boolean sha256 = "hmac-sha-256".equals(token.macAlgorithm);
        // Any algorithm value other than hmac-sha-256, including the default hmac-sha-1, selects
        // HmacSHA1.
        Mac mac = Mac.getInstance(sha256 ? "HmacSHA256" : "HmacSHA1");
        mac.init(new SecretKeySpec(token.macKey.getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
        // NO_WRAP keeps the Base64 signature on one line, which a header value requires.
        String signature = Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        return "MAC id=\"" + token.kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\"";
    }

    private void succeed(final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when this runnable runs on the main thread, not when the
                // answer arrived.
                if (listener != null) listener.onGetNoticeSuccess(data);
            }
        });
    }

    private void fail(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetNoticeFail(message);
            }
        });
    }
}

/*
 * Subclasses override the onSuccess and onFailure callbacks. AsyncHttpClient calls the
 * package-private send methods on a pool thread, and each of them posts its callback to the main
 * looper.
 */
package com.soldevel.passport.xdsdk.helper.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the answer of an AsyncHttpClient request on the main thread: onSuccess with the body
 * for a 2xx status, onFailure with the error and whatever body came back otherwise.
 */
public class AsyncHttpResponseHandler {
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread creates the
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onSuccess(String content) {
    }

    /**
     * sendSuccess calls this two-argument form. Through this delegation, overriding only
     * onSuccess(String) still works.
     */
    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error, String content) {
    }

    /** Called on the request's thread with the server's answer; reads it there, reports on the main thread. */
    void sendResponse(HttpResponse response) {
        final int status = response.getStatusLine().getStatusCode();
        byte[] body;
        try {
            // The body is read fully on the pool thread. A missing entity counts as an empty body,
            // and a read error is reported as a failure with no body.
            body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            sendFailure(e, null);
            return;
        }
        // Any status of 300 or more, redirects included, is a failure and passes the body along.
        // For example, a 404 reports HttpResponseException(404) together with the error page's
        // text.
        if (status >= 300) {
            sendFailure(new HttpResponseException(status, response.getStatusLine().getReasonPhrase()), body);
        } else {
            sendSuccess(status, response, body);
        }
    }

    void sendSuccess(final int status, HttpResponse response, final byte[] body) {
        postToMain(new Runnable() {
            public void run() {
                onSuccess(status, new String(body, java.nio.charset.StandardCharsets.UTF_8));
            }
        });
    }

    void sendFailure(final Throwable error, final byte[] body) {
        postToMain(new Runnable() {
            public void run() {
                onFailure(error, body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8));
            }
        });
    }

    protected void postToMain(Runnable r) {
        handler.post(r);
    }
}

/*
 * Every public request method builds an HttpGet or HttpPost and hands it to send. send runs the
 * request on a cached thread pool and passes the raw response, or any exception, to the handler,
 * which reads the body and switches threads. The client and the pool live as long as this object,
 * so all requests from one instance share connections and whatever cookie store was set on it.
 */
package com.soldevel.passport.xdsdk.helper.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs the passport's HTTP requests on a background pool and reports each answer to its handler
 * on the main thread. Requests share one cookie store.
 */
public class AsyncHttpClient {
    /**
     * One client serves all requests, so setCookieStore affects every later request.
     */
    private final DefaultHttpClient httpClient = newClient();
    /**
     * A cached pool starts a new thread for each request when none is idle. Requests therefore run
     * concurrently with no upper limit.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** A client whose connections may be used by the pool's threads at once. */
    private static DefaultHttpClient newClient() {
        HttpParams params = new BasicHttpParams();
        // The connect timeout and the read timeout are both 10000 ms. A slower server ends in
        // sendFailure with the timeout exception.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        // The default client is built only to borrow its scheme registry, which holds the http and
        // https schemes.
        SchemeRegistry schemes = new DefaultHttpClient().getConnectionManager().getSchemeRegistry();
        // ThreadSafeClientConnManager lets the pool's threads use the one client concurrently,
        // which the default single-connection manager does not support.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    }

    public void setCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        get(url, null, responseHandler);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String query = params == null ? "" : params.getParamString();
        // Joins with '&' when the URL already has a query, e.g. "a?x=1" plus "y=2" becomes
        // "a?x=1&y=2". Null or empty params leave the URL unchanged.
        if (!query.isEmpty()) url = url + (url.contains("?") ? "&" : "?") + query;
        send(new HttpGet(url), responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            try {
                // Java always supports UTF-8, so the catch only converts the checked exception.
                StringEntity entity = new StringEntity(params.getParamString(), "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded");
                post.setEntity(entity);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        send(post, responseHandler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        if (contentType != null) post.setHeader("Content-Type", contentType);
        send(post, responseHandler);
    }

    /** Like post, with the given value sent as the request's Authorization header. */
    public void postAddHeader(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler, String header) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        if (contentType != null) post.setHeader("Content-Type", contentType);
        if (header != null) post.setHeader("Authorization", header);
        send(post, responseHandler);
    }

    private void send(final HttpUriRequest request, final AsyncHttpResponseHandler handler) {
        pool.execute(new Runnable() {
            public void run() {
                try {
                    handler.sendResponse(httpClient.execute(request));
                } catch (Exception e) {
                    // Any exception, including a timeout or an unreachable host, becomes
                    // sendFailure with no body. The handler itself posts the result to the main
                    // thread.
                    handler.sendFailure(e, null);
                }
            }
        });
    }
}

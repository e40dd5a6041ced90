// Stand-in for TapTap's repackaged OkHttp 3 Response; hands on to okhttp3.Response.
package com.taptap.skynet.okhttp3;

/**
 * Unlike OkHttp's Response, gives no body or headers.
 */
public final class Response {

    final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public void close() {
        response.close();
    }
}

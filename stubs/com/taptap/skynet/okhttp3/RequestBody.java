// Stand-in for TapTap's repackaged OkHttp 3 RequestBody; hands on to okhttp3.RequestBody.
package com.taptap.skynet.okhttp3;

public final class RequestBody {

    final okhttp3.RequestBody body;

    private RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static RequestBody create(MediaType type, String content) {
        return new RequestBody(okhttp3.RequestBody.create(type == null ? null : type.type, content));
    }
}

// Stand-in for TapTap's repackaged OkHttp 3 HttpUrl; hands on to okhttp3.HttpUrl.
package com.taptap.skynet.okhttp3;

public final class HttpUrl {

    final okhttp3.HttpUrl url;

    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
    }

    public static HttpUrl parse(String url) {
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    @Override
    public String toString() {
        return url.toString();
    }
}

// Stand-in for TapTap's repackaged OkHttp 3 client; hands on to okhttp3.OkHttpClient.
package com.taptap.skynet.okhttp3;

public class OkHttpClient {

    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}

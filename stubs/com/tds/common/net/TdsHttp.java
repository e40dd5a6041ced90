// Stand-in for TapTap's HTTP layer (com.tds.common.net.TdsHttp): hands on to OkHttp 3.
package com.tds.common.net;

import okhttp3.OkHttpClient;

public class TdsHttp {
    public static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder();
    }
}

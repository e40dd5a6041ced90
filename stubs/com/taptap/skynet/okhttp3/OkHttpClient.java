// Stand-in for TapTap's repackaged OkHttp 3 client; hands on to okhttp3.OkHttpClient.
package com.taptap.skynet.okhttp3;

import com.taptap.skynet.logging.HttpLoggingInterceptor;

public class OkHttpClient {

    private final okhttp3.OkHttpClient client;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    private OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static final class Builder {

        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        /**
         * Accepts only HttpLoggingInterceptor, where OkHttp's builder takes any Interceptor.
         */
        public Builder addInterceptor(HttpLoggingInterceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}

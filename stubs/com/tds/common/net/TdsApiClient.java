// Stand-in for TapTap's HTTP layer (com.tds.common.net.TdsApiClient): an SDK's base URL with the
// OkHttp 3 client its requests go through.
package com.tds.common.net;

import okhttp3.OkHttpClient;

public class TdsApiClient {
    private final String baseUrl;
    private final OkHttpClient client;

    private TdsApiClient(String baseUrl, OkHttpClient client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static class Builder {
        private String baseUrl = "";
        private OkHttpClient client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder tdsClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(baseUrl, client != null ? client : TdsHttp.newClientBuilder().build());
        }
    }
}

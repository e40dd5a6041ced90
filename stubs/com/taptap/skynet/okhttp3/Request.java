// Stand-in for TapTap's repackaged OkHttp 3 Request; hands on to okhttp3.Request.
package com.taptap.skynet.okhttp3;

/**
 * Unlike OkHttp's Request, gives no accessors such as url() or headers().
 */
public final class Request {

    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static final class Builder {

        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(HttpUrl url) {
            builder.url(url.url);
            return this;
        }

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public Builder post(RequestBody body) {
            builder.post(body.body);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}

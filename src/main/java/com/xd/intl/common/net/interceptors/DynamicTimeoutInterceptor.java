/*
 * Applies a per-request timeout from a header to connect, read and write for that call only, and
 * strips the header before sending.
 */
package com.xd.intl.common.net.interceptors;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request may set its own timeout, in seconds, with the header "X-Timeout"; the header is not
 * sent on.
 */
public class DynamicTimeoutInterceptor implements Interceptor {
    public static final String HEADER_TIMEOUT = "X-Timeout";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String value = request.header(HEADER_TIMEOUT);
        // Without the header the client's own timeouts apply.
        if (value == null) {
            return chain.proceed(request);
        }
        int seconds;
        try {
            seconds = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // A value that is not an integer, such as "5s", is ignored: the header is still
            // removed and the client timeouts stay.
            return chain.proceed(request.newBuilder().removeHeader(HEADER_TIMEOUT).build());
        }
        // E.g. " 30 " trims to 30 seconds for all three; in OkHttp zero means no timeout.
        return chain.withConnectTimeout(seconds, TimeUnit.SECONDS)
                .withReadTimeout(seconds, TimeUnit.SECONDS)
                .withWriteTimeout(seconds, TimeUnit.SECONDS)
                .proceed(request.newBuilder().removeHeader(HEADER_TIMEOUT).build());
    }
}

/*
 * Updates ServerTime from each answer's Date header after the request returns.
 */
package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.net.ServerTime;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the offset between this device's clock and the server's, read from each answer's Date
 * header, so signed requests carry the server's time.
 */
public class ServerTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Null when the header is missing or unparseable, which leaves the last offset in place;
        // the header has one-second resolution, so the offset can be off by that plus the trip
        // time.
        Date date = response.headers().getDate("Date");
        if (date != null) {
            ServerTime.update(date.getTime());
        }
        return response;
    }
}

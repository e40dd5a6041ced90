/*
 * Rebuilds each request's URL through CommonParameterManager and signs the rebuilt URL, with one
 * timestamp shared between them.
 */
package com.xd.intl.common.net.interceptors;

import android.text.TextUtils;

import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.net.ServerTime;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common query parameters to every SDK request, and the signed authorization header when
 * a user is signed in.
 */
public class CommonQueriesRewriteInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // One timestamp from ServerTime serves both the URL and the header, so the two agree and
        // follow the server's clock.
        long timestamp = ServerTime.currentTimeMillis();
        HttpUrl url = CommonParameterManager.getInstance().buildNewRequestUrl(request, timestamp);
        Request.Builder builder = request.newBuilder().url(url);
        // Built from the rewritten URL rather than the original one.
        String auth = CommonParameterManager.getInstance()
                .getRequestAuthorizationHeaderString(url.toString(), request.method(), timestamp);
        if (!TextUtils.isEmpty(auth)) {
            // header() replaces any Authorization header the request already had.
            builder.header("Authorization", auth);
        }
        return chain.proceed(builder.build());
    }
}

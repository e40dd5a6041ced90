/*
 * Rewrites requests aimed at any of the four known gateway hosts to the scheme, host and port of
 * HostManager's current base URL. The path and query are left alone, and other hosts pass through
 * unchanged.
 */
package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.net.HostManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request for one of the SDK's gateways to the host HostManager holds now, so a host set
 * after the client was built still applies.
 */
public class ChangeHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request rather than when the client is built, so a later init or region
        // change takes effect.
        HttpUrl target = HttpUrl.parse(HostManager.getInstance().getXDBaseUrl());
        HttpUrl url = request.url();
        if (target != null && !url.host().equals(target.host()) && isSdkHost(url)) {
            url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    private boolean isSdkHost(HttpUrl url) {
        // Only hosts are compared, so a gateway matches whatever scheme or port the request uses.
        for (String gateway : new String[]{Constants.API.MAJOR_CN_BASE_URL, Constants.API.MAJOR_GLOBAL_BASE_URL,
                Constants.API.BACKUP_CN_BASE_URL, Constants.API.BACKUP_GLOBAL_BASE_URL}) {
            HttpUrl gatewayUrl = HttpUrl.parse(gateway);
            if (gatewayUrl != null && gatewayUrl.host().equals(url.host())) {
                return true;
            }
        }
        return false;
    }
}

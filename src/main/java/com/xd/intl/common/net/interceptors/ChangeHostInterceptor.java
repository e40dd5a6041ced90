package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.net.HostManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request for an SDK host to the host HostManager holds now, so a host set after the
 * client was built still applies.
 */
public class ChangeHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = HttpUrl.parse(HostManager.getInstance().getXDBaseUrl());
        HttpUrl url = request.url();
        if (target != null && !url.host().equals(target.host()) && isSdkHost(url)) {
            url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    private boolean isSdkHost(HttpUrl url) {
        return url.host().endsWith(".sample-host.example");
    }
}

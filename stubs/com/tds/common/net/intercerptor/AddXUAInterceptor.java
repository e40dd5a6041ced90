// Stand-in for TapTap's HTTP layer (com.tds.common.net.intercerptor.AddXUAInterceptor): an OkHttp 3
// interceptor that adds the X-UA header to every request.
package com.tds.common.net.intercerptor;

import com.tds.common.net.XUAParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AddXUAInterceptor implements Interceptor {
    private final XUAParams params;

    public AddXUAInterceptor(XUAParams params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("X-UA", params.toHeaderValue()).build());
    }
}

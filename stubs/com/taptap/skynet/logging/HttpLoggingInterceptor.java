// Stand-in for TapTap's repackaged OkHttp logging interceptor; hands each call on and logs its
// request line and answer code.
package com.taptap.skynet.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Logs every call, whereas OkHttp's interceptor logs nothing until given a level.
        Log.d("HttpLogging", "--> " + chain.request().method() + " " + chain.request().url());
        Response response = chain.proceed(chain.request());
        Log.d("HttpLogging", "<-- " + response.code() + " " + chain.request().url());
        return response;
    }
}

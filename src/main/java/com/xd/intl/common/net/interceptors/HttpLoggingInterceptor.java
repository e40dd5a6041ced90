/*
 * Logs the method and URL before a request and the status after it; at BODY it also logs up to 64
 * KiB of the answer.
 */
package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.utils.XDLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each request and its answer: nothing, the lines, or the lines and the answer's body.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        NONE, BASIC, BODY
    }

    private Level level = Level.NONE;

    /**
     * Returns this so the level can be set in a chain.
     */
    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        XDLogger.d("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // If proceed throws, this line is not written.
        XDLogger.d("<-- " + response.code() + " " + request.url());
        if (level == Level.BODY && response.body() != null) {
            // peekBody copies at most 65,536 bytes without consuming the body, so the caller still
            // reads it in full; longer bodies are logged cut.
            ResponseBody peek = response.peekBody(64 * 1024);
            XDLogger.d(peek.string());
        }
        return response;
    }
}

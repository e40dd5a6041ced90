/*
 * Times each OkHttp call from start to end and logs it, or logs the failure message.
 */
package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.utils.XDLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs how long each call took, and its failure.
 */
public class HttpEventListener extends EventListener {
    /**
     * A new listener per call, so startNanos belongs to one call only.
     */
    public static final EventListener.Factory FACTORY = call -> new HttpEventListener();

    private long startNanos;

    @Override
    public void callStart(Call call) {
        startNanos = System.nanoTime();
    }

    @Override
    public void callEnd(Call call) {
        // Integer division truncates: 2,700,000 ns logs as 2 ms.
        XDLogger.d(call.request().url() + " took " + (System.nanoTime() - startNanos) / 1_000_000 + " ms");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        XDLogger.w(call.request().url() + " failed: " + ioe.getMessage());
    }
}

// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: init with the app's
// config once, then an api per activity.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;
    static boolean debuggable;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static DouYinOpenConfig getConfig() {
        return config;
    }

    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }

    /** Before init the api reads DouYin's answers but shares nothing. */
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApiImpl(activity, config);
    }
}

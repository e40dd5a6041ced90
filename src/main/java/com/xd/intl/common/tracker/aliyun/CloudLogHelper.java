package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.XDLogger;

/**
 * Sends cloud log events; each carries the login type of the sign-in under way.
 */
public final class CloudLogHelper {
    public static String tempLoginType = "";

    private CloudLogHelper() {
    }

    public static void logEvent(CloudLogProperties properties) {
        properties.set("login_type", tempLoginType);
        XDLogger.d("cloud log: " + properties.toJson());
    }
}

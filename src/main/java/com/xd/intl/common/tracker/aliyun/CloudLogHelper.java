/*
 * Stamps cloud log events with a login type, and for the package's loggers adds a log id and event
 * name before handing them on. Handing on means writing the event's JSON to the debug log.
 */
package com.xd.intl.common.tracker.aliyun;

import android.text.TextUtils;

import com.xd.intl.common.utils.XDLogger;

/**
 * Sends cloud log events; each carries the login type of the sign-in under way.
 */
public final class CloudLogHelper {
    /**
     * Shared mutable state read on every event; callers set it, and it stays "" until they do.
     */
    public static String tempLoginType = "";

    private CloudLogHelper() {
    }

    public static void logEvent(CloudLogProperties properties) {
        // Overwrites any login_type the caller set.
        properties.set("login_type", tempLoginType);
        XDLogger.d("cloud log: " + properties.toJson());
    }

    /**
     * Names the event, gives it a log id from the session, the event and the time, sends it and
     * writes a local log line with its reason.
     */
    static void logEvent(String sessionId, String event, CloudLogProperties properties) {
        // The parts are joined without a separator, e.g. session "s1", event "e" and time 123 give
        // "s1e123".
        properties.set("logid", sessionId + event + System.currentTimeMillis());
        properties.set("name", event);
        // The event is handed off before the local log line is built, so a failure while reading
        // the reason back cannot stop it from being sent.
        logEvent(properties);
        StringBuilder logOutput = new StringBuilder("send log event : " + event);
        // The reason is only read back for the local log line. Any error from that read is
        // ignored, and the line is then written without a reason.
        try {
            String reason = properties.getString("event_reason");
            if (!TextUtils.isEmpty(reason)) {
                logOutput.append(", reason: ").append(reason);
            }
        } catch (Exception ignored) {
        }
        XDLogger.i(logOutput.toString());
    }
}

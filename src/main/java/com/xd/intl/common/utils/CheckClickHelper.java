package com.xd.intl.common.utils;

/**
 * Guards against a second tap that comes too soon after the first.
 */
public final class CheckClickHelper {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private CheckClickHelper() {
    }

    /**
     * True, with a log line, when the last accepted tap was less than half a second ago; the tap is
     * then to be ignored.
     */
    public static synchronized boolean antiShakeClickWithTips() {
        long now = System.currentTimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            XDLogger.w("click too fast, ignored");
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

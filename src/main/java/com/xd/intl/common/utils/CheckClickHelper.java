/*
 * Decides whether a tap should be dropped by keeping, per calling method, the time of its last
 * accepted tap in one shared static map. Access is serialised by the class lock, so taps from
 * several threads see one consistent map.
 */
package com.xd.intl.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against a second tap that comes too soon after the first on the same entry point (the
 * calling method): one entry calling another, as sign-in calling the payment module's refund
 * check, is no repeated tap.
 */
public final class CheckClickHelper {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Keyed by "class#method" of the caller and never cleared, so each entry point keeps its last
     * time for the life of the process.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    private CheckClickHelper() {
    }

    /**
     * True, with a log line, when the caller's last accepted tap was less than half a second ago;
     * the tap is then to be ignored.
     */
    public static synchronized boolean antiShakeClickWithTips() {
        // Element 0 of a new Throwable's stack is this method, so element 1 is the method that
        // called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String entry = caller.getClassName() + "#" + caller.getMethodName();
        long now = System.currentTimeMillis();
        Long lastClickTime = lastClickTimes.get(entry);
        // A rejected tap does not refresh the time. Taps at 1000 and 1400 ms drop the second (400
        // < 500), and a third at 1600 is accepted (600 since 1000).
        if (lastClickTime != null && now - lastClickTime < MIN_INTERVAL_MS) {
            XDLogger.w("click too fast, ignored");
            return true;
        }
        // Only an accepted tap records its time.
        lastClickTimes.put(entry, now);
        return false;
    }
}

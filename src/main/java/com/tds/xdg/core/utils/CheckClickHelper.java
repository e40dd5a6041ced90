/*
 * Reports whether the same call site ran again within 500 ms. Each call stores its time in a
 * shared static map, keyed by the caller's file name and line number.
 */
package com.tds.xdg.core.utils;

import java.util.HashMap;
import java.util.Map;

public class CheckClickHelper {

    private static final long MIN_CHECK_CLICK_INTERVAL = 500;
    private static Map<String, Long> records = new HashMap<>();

    /**
     * 快速点击
     */
    public static boolean isFastDoubleClick() {
        // 防止OOM
        if (records.size() > 1000) {
            records.clear();
        }

        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String key = caller.getFileName() + caller.getLineNumber();
        Long lastTime = records.get(key);

        long currentTime = System.currentTimeMillis();
        records.put(key, currentTime);

        long interval = currentTime - (lastTime == null ? 0L : lastTime);

        // On the first call lastTime is null, so the interval equals the current epoch millis, far
        // above 500, and the result is false.
        return 0L < interval && interval < MIN_CHECK_CLICK_INTERVAL;
    }
}

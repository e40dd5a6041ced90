/*
 * Holds a clock offset learned from server answers and applies it to this device's clock.
 */
package com.xd.intl.common.net;

/**
 * The server's clock as last seen: this device's time plus the offset of the last answer.
 */
public final class ServerTime {
    /**
     * Starts at zero, so before any update the device time is returned.
     */
    private static volatile long offsetMillis;

    private ServerTime() {
    }

    public static void update(long serverMillis) {
        offsetMillis = serverMillis - System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }
}

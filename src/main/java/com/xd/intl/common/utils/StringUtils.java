/*
 * Parses numeric strings, returning 0 and logging a warning instead of throwing on bad input.
 */
package com.xd.intl.common.utils;

/**
 *
 * describe: 字符串处理工具类
 */
public final class StringUtils {

    /**
     * null also lands in the catch, because Integer.parseInt reports it as NumberFormatException.
     * Input is not trimmed, so " 5" gives 0.
     */
    public static Integer toInt(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            XDLogger.w("StringUtils toInt error: " + e);
        }
        return value;
    }

    public static Long toLong(String text) {
        long value = 0;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            XDLogger.w("StringUtils toLong error: " + e);
        }
        return value;
    }

    public static Double toDouble(String text) {
        double value = 0;
        try {
            // Double.parseDouble throws NullPointerException for null, so that is caught too.
            // Unlike the integer parsers, it trims surrounding whitespace.
            value = Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            XDLogger.w("StringUtils toDouble error: " + e);
        }
        return value;
    }

    public static Float toFloat(String text) {
        float value = 0;
        try {
            value = Float.parseFloat(text);
        } catch (NumberFormatException | NullPointerException e) {
            XDLogger.w("StringUtils toFloat error: " + e);
        }
        return value;
    }
}

package com.xd.intl.common.utils;

/**
 *
 * describe: 字符串处理工具类
 */
public final class StringUtils {

    /**
     * Null or unparsable input logs a warning and returns 0, so 0 cannot be told apart from a
     * parse failure. The same holds for the other converters.
     */
    public static Integer toInt(String var) {
        int value = 0;
        try {
            value = Integer.parseInt(var);
        } catch (NumberFormatException e) {
            XDLogger.w("StringUtils toInt error: " + e);
        }
        return value;
    }

    public static Long toLong(String var) {
        long value = 0;
        try {
            value = Long.parseLong(var);
        } catch (NumberFormatException e) {
            XDLogger.w("StringUtils toLong error: " + e);
        }
        return value;
    }

    public static Double toDouble(String var) {
        double value = 0;
        try {
            value = Double.parseDouble(var);
        } catch (NumberFormatException | NullPointerException e) {
            XDLogger.w("StringUtils toDouble error: " + e);
        }
        return value;
    }

    public static Float toFloat(String var) {
        float value = 0;
        try {
            value = Float.parseFloat(var);
        } catch (NumberFormatException | NullPointerException e) {
            XDLogger.w("StringUtils toFloat error: " + e);
        }
        return value;
    }
}

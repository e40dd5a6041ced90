package app.util;

/**
 * String helpers shared by the download and file utilities.
 */
public final class StringUtil {
    /**
     * True for null or a zero-length string; whitespace-only strings count as non-empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str);
    }
}

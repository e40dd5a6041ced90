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

    /**
     * A size in bytes as people read it, in steps of 1024: "512 B", "1.5 KB", "5.0 MB".
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(java.util.Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }
}

/*
 * Static file helpers for the downloader. computeMd5 streams a file through an MD5 digest and
 * returns it as hex, buildPath joins a folder with the file name taken from a URL, deleteFile
 * removes a single file, and getTempPath gives the sibling name used while a file is still being
 * written.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class FileUtil {

    /**
     * Returns 32 lowercase hex characters, or null when the file does not exist or any exception
     * occurs while reading or hashing.
     */
    public static String computeMd5(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] buffer = new byte[8192];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DigestInputStream dis = new DigestInputStream(bis, md5);
            // read returns -1 at end of file and otherwise at least one byte, so the loop ends
            // only at the end of the file.
            while (dis.read(buffer) > 0) {
                // Reading through the stream updates the digest.
            }
            MessageDigest tMessageDigest = dis.getMessageDigest();
            if (tMessageDigest == null) {
                SystemUtil.logError("FileUtil", "fileMD5 digestInputStream.getMessageDigest is null");
                return null;
            }
            byte[] bytes = tMessageDigest.digest();
            StringBuilder md5Hex = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so byte -1 gives "ff"; byte
                // 10 gives "a", which the next step pads to "0a".
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() < 2) {
                    md5Hex.append(0);
                }
                md5Hex.append(hex);
            }
            String md5Result=md5Hex.toString().toLowerCase();
            dis.close();
            bis.close();
            fis.close();

            return md5Result;
        } catch (Exception e) {
            SystemUtil.logError("FileUtil", "fileMD5 exception:" + e.toString());
            return null;
        }

    }

    /**
     * file starts as null, so the name always comes from the URL path; for a URL whose path is
     * /a/b.zip and folder "/data" the result is "/data/b.zip".
     */
    public static String buildPath(String url, String folder) {
        String file = null;

        if (StringUtil.isNullOrEmpty(file)) {
            URI uri = URI.create(url);
            // getPath leaves out any query string, so the name holds only the last path segment.
            file = new File(uri.getPath()).getName();
        }

        return folder + "/" + file;
    }

    /**
     * Returns true when nothing exists at the path or the file was deleted, and false for a
     * directory or a failed delete.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (file.isDirectory()) {
            SystemUtil.logDebug("FileUtil", "error not support deleting director!");
        }
        return false;
    }

    public static String getTempPath(String targetFilePath) {
        // Example: "x.zip" becomes "x.zip.tp".
        return targetFilePath + ".tp";
    }

}

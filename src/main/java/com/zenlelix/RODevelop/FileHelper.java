/*
 * Static file helpers. One deletes a directory tree recursively. The other copies a file by first
 * writing a sibling ".back" file and renaming it onto the destination only when the byte count
 * matches the source length.
 */
package com.zenlelix.RODevelop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    public static final int BUFFER_SIZE = 1024;

    /**
     * Returns true for any existing directory without checking each File.delete result, and
     * returns false for a missing path or a plain file.
     */
    public static boolean deleteDir(File _path) {
        if (_path.exists() && _path.isDirectory()) {
            File[] files = _path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Subdirectories are emptied first because a directory delete only succeeds
                    // once the directory has no contents.
                    deleteDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
            _path.delete();
            return true;
        } else {
            return false;
        }
    }

    public static boolean copyFile(File _src, String _dest) {
        byte buffer[] = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        FileOutputStream out = null;
        FileInputStream in = null;
        // copy into a temporary file first, then rename it to the destination
        String tempFileName = _dest + ".back";
        try {
            out = new FileOutputStream(tempFileName);
            in = new FileInputStream(_src);
            // byteCount counts down from the source length. For example, a 2500-byte file reads
            // 1024, 1024, then 452 and ends at 0. An early end of stream leaves it positive, so
            // the method returns false.
            int byteCount = (int) _src.length();
            while (byteCount > 0) {
                bytesRead = in.read(buffer);
                if (-1 == bytesRead) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
                byteCount -= bytesRead;
            }
            if (byteCount == 0) {
                File oldFile = new File(tempFileName);
                File newFile = new File(_dest);
                // The return value is the rename's own result, so a copy that finished can still
                // report false.
                return oldFile.renameTo(newFile);
            } else {
                return false;
            }
        } catch (FileNotFoundException fileEx) {
            return false;
        } catch (IOException ioEx) {
            return false;
        } finally {
            // Close errors are swallowed so they cannot replace the result already returned from
            // the try block.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }
}

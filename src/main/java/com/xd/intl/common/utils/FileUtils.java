/*
 * Resolves a Uri to a filesystem path by scheme. File URIs give their path directly, and content
 * URIs query the resolver for the data column. Every other case ends in null, including query
 * errors, which are logged.
 */
package com.xd.intl.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The local file path that a uri stands for: the path of a file uri, or the data column of a
     * content uri whose provider gives one (the media store). Null for anything else, e.g. a plain
     * path without a scheme, so the caller can use its own string.
     */
    public static String getMatchedPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Schemeless strings, http and others stop here with null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return. query itself may return null,
        // which the next check covers.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider's result lacks the column.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            XDLogger.w("getMatchedPath error: " + e.getMessage());
        }
        return null;
    }
}

/*
 * Filters a list of file paths and content URIs down to those the app can open for reading, and
 * returns the kept ones in input order as a JSON array of strings.
 */
package com.tds.moment.view;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import org.json.JSONArray;

public class FilePicker {
    /**
     * Keeps the paths the app can read: files that exist, and content URIs the activity's resolver
     * opens. Returns null for a null list.
     */
    public static JSONArray getFileValidPathArray(String[] paths, Activity activity) {
        if (paths == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String path : paths) {
            // Null and empty entries are skipped, so one bad entry does not fail the whole list.
            if (path == null || path.isEmpty()) {
                continue;
            }
            if (path.startsWith("content://")) {
                // The descriptor is opened only as a probe and is closed at once by
                // try-with-resources. Any exception, such as a missing document or a denied
                // permission, drops the path.
                try (ParcelFileDescriptor fd = activity.getContentResolver().openFileDescriptor(Uri.parse(path), "r")) {
                    if (fd != null) {
                        array.put(path);
                    }
                } catch (Exception e) {
                    // not readable: left out
                }
            } else if (new File(path).canRead()) {
                array.put(path);
            }
        }
        return array;
    }
}

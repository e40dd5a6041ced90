/*
 * Enum singleton that keeps a per-install ID in a file named GUID. The file sits in a hidden
 * directory on external storage when both storage permissions are granted, and in the app's files
 * directory otherwise. init must run first, because getUID reads mSp and mCacheFile and only init
 * sets them. getUID reads SP with the file's first line as the default. When both are empty it
 * creates a random UUID and writes it to the file only.
 */
package com.tds.xdg.architecture.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public enum GUIDHelper {

    INSTANCE;

    /**
     * The leading dot makes the directory name, here ".tds_GUIDHelper", hidden in usual listings.
     */
    private static final String TAG = ".tds_" + GUIDHelper.class.getSimpleName();
    private static final String GUID_KEY = "GUID";
    private File mCacheFile;

    private SP mSp;

    public void init(Context context) {
        // Repeat calls return early once SP is set and the cache file exists.
        if (mSp != null && mCacheFile != null && mCacheFile.exists()) {
            return;
        }
        String path;
        if (checkWriteReadPermission(context)) {
            path = Environment.getExternalStorageDirectory() + File.separator + TAG;
        } else {
            path = context.getFilesDir() + File.separator + TAG;
        }
        mSp = SP.getSP(TAG);
        File dir = new File(path);
        // mkdir returns false both on failure and when the directory already exists, so only a
        // directory that is still missing falls back to the files directory.
        if (!dir.mkdir() && !dir.exists()) {
            path = context.getFilesDir() + File.separator + TAG;
            dir = new File(path);
        }
        try {
            // The second mkdir creates the fallback directory. If it also fails, mCacheFile is
            // left as it was, and on a first init that is null.
            if (dir.mkdir() || dir.exists()) {
                TDSLogger.i("GUID Dir Create success!");
                mCacheFile = new File(path + File.separator + GUID_KEY);
                if (!mCacheFile.exists())
                    mCacheFile.createNewFile();
            }
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }

    }

    private boolean checkWriteReadPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public String getUID() {
        // The file is read on every call because it is the default argument, even when SP holds a
        // value.
        String uid = mSp.getString(GUID_KEY, readGUIDFromFile(mCacheFile.getAbsolutePath()));
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        String guid = UUID.randomUUID().toString();
        writeGUIDToFile(mCacheFile.getAbsolutePath(), guid);
        return guid;
    }

    private String readGUIDFromFile(String path) {
        try (BufferedReader file = new BufferedReader(new FileReader(path))) {
            // Only the first line is read, and an empty file gives null, which getUID treats as
            // empty.
            return file.readLine();
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
            return null;
        }
    }

    private void writeGUIDToFile(String path, String guid) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(guid);
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
    }
}

/*
 * Runs each download on a new named thread. It streams the URL's bytes into a time-prefixed file
 * in the public Pictures directory, then posts the outcome and file to the main looper. On an I/O
 * error the partial file is deleted, but the callback still receives that File object with false.
 * An empty URL skips the download and reports false with a null file.
 */
package com.tds.moment.image;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves an image from the web into the shared Pictures folder, off the main thread; the callback
 * comes back on the main thread.
 */
public class NetSaveImageHelper {
    private static final String TAG = "NetSaveImageHelper";

    public static void download(final String url, final SaveImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                boolean result = false;
                if (!TextUtils.isEmpty(url)) {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    String name = fileName(url);
                    // Example: a URL ending in /a/cat.png?x=1, saved at millisecond time T,
                    // becomes T_cat.png; the prefix keeps repeated saves from overwriting each
                    // other.
                    file = new File(dir, System.currentTimeMillis() + "_" + name);
                    // The URL is opened before the directory is made, so a bad URL never creates
                    // the folder; MalformedURLException is an IOException and is caught below too.
                    try (InputStream in = new URL(url).openStream()) {
                        // The mkdirs result is ignored; if the folder cannot be made, opening the
                        // file fails and takes the same catch path.
                        dir.mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        }
                        result = true;
                    } catch (IOException e) {
                        Log.e(TAG, "save image failed: " + e.getMessage());
                        // file is never null here because it is assigned before the try.
                        file.delete();
                    }
                }
                final File saveFile = file;
                final boolean saved = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs on both success and failure, so it must not be null.
                        callback.callback(saved, saveFile);
                    }
                });
            }
        }, TAG).start();
    }

    // The name after the last '/', without a query; "image.jpg" when there is none
    private static String fileName(String url) {
        // Cutting at the first '?' or '#' drops query and fragment; a URL ending in '/' gives an
        // empty name and so the default.
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "image.jpg" : name;
    }
}

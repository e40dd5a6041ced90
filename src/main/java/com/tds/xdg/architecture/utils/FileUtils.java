/*
 * Reads a whole asset file as a UTF-8 string through Okio, returning an empty string when the
 * context check fails or the file cannot be opened or read.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.taptap.skynet.okio.BufferedSource;
import com.taptap.skynet.okio.Okio;

import java.io.IOException;

public class FileUtils {

    public static String getJsonFromAssetsFile(Context context, String fileName) {
        if (Utils.checkIsNull(context)) {
            return "";
        }
        // Stays empty if open or read throws, since the IOException is swallowed below.
        String jsonString = "";
        AssetManager assetManager = context.getAssets();
        BufferedSource buffer;
        try {
            buffer = Okio.buffer(Okio.source(assetManager.open(fileName)));
            jsonString = buffer.readUtf8();
            buffer.close();
        } catch (IOException ignored) {

        }
        return jsonString;
    }
}

/*
 * Opens the Twitter app's send screen with a message, an optional link and an optional picture, or
 * hands a picture and text to the Kakao helper.
 */
package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shares a message and picture to the installed Twitter app, or posts them to KakaoStory.
 */
public class ShareHelper {
    public static void shareToTwitter(Activity act, String msg, URL url, Bitmap bitmap) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Bound to one package, so startActivity throws ActivityNotFoundException when that app is
        // absent; Utils.isInstalled can check first.
        intent.setPackage("com.twitter.android");
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? msg : msg + " " + url);
        intent.setType("text/plain");
        if (bitmap != null) {
            try {
                // Every share writes the same file name, so each overwrites the last; the external
                // cache is preferred, with the internal cache when it is unavailable.
                File file = new File(act.getExternalCacheDir() != null ? act.getExternalCacheDir() : act.getCacheDir(), "txwy_share.png");
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // The type switches to image only after the file is written, so a failed write
                // still sends a text-only share.
                intent.setType("image/*");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        act.startActivity(intent);
    }

    public static void shareToKakao(Activity act, Bitmap bitmap, String content) {
        KakaoHelper.requestPostPhoto(act, bitmap, content);
    }
}

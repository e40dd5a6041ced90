// Stand-in for the Weibo open SDK (com.sina.weibo.sdk). The served one (io.github.sinaweibosdk:core)
// loads an Android native library when the app registers, which cannot run on this JVM host:
// the image of a post, as PNG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class ImageObject implements Serializable {
    public byte[] imageData;

    /** A null or recycled bitmap leaves no image. */
    public void setImageData(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}

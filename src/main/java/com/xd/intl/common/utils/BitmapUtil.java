/*
 * Reads only the image's bounds first, picks a power-of-two sample size from them, then decodes
 * the file a second time with that size. The first pass allocates no pixels.
 */
package com.xd.intl.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class BitmapUtil {

    /**
     * Decodes the image file sampled down by powers of two until it holds at most maxSizeKb
     * kilobytes of pixels (ARGB_8888). Null when the file is not an image.
     */
    public static Bitmap compressBitmap(String path, int maxSizeKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Zero or negative sizes mean the bounds pass could not read the file as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The long multiplier keeps a large kilobyte limit from overflowing int.
        long maxBytes = maxSizeKb * 1024L;
        int sampleSize = 1;
        // Four bytes per pixel. For a 4000x3000 file and 1024 KB (1048576 bytes): 1 gives
        // 48000000, 2 gives 12000000, 4 gives 3000000, 8 gives 750000, so the loop stops at 8. The
        // width test ends the loop at one pixel wide when the limit is zero.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) * 4 > maxBytes
                && options.outWidth / sampleSize > 1) {
            sampleSize *= 2;
        }
        // This must be cleared, or the second decode would again return only bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

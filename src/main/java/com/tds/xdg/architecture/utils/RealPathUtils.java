/*
 * Turns a documents-provider image Uri into a file path. It takes the part of the document ID
 * after the first colon and reads the DATA column of the matching row in the external images
 * table. It returns an empty string when no row matches.
 */
package com.tds.xdg.architecture.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtils {
    /**
     * 获取相册图片的真实路径
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String path = "";
        String image_id = DocumentsContract.getDocumentId(uri);
        // An ID of the form "prefix:42" gives "42". An ID without a colon throws
        // ArrayIndexOutOfBoundsException.
        image_id = image_id.split(":")[1];  //解析出数字格式的id
        String[] proj = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel, new String[]{image_id}, null);
        int index = cursor.getColumnIndex(proj[0]);
        if (cursor.moveToFirst()) {

            path = cursor.getString(index);
        }
        cursor.close();
        return path;
    }

}

/*
 * Handles a long-press action described by a JSON object. When its "type" is the save-image code,
 * it shows a bottom sheet and asks for storage read and write permissions if the first item is
 * chosen. It then downloads the image named by the object's "data" string and tells the system
 * media store about the saved file. handler is the entry point, and the permission and download
 * steps run in order through nested asynchronous callbacks. The optional lifecycle callback
 * receives false when permissions are refused and true once the media broadcast has been sent.
 */
package com.tds.moment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.tds.common.permission.PermissionConfig;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.moment.image.NetSaveImageHelper;
import com.tds.moment.image.SaveImageCallback;
import com.tds.moment.view.BottomSheet;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class LongClickHandler {
    /**
     * Value of the JSON "type" field that selects the save-image flow; every other value makes
     * handler do nothing.
     */
    private static final int SAVE_IMAGE = 1;
    /**
     * Action description, read for "type" in handler and for "data" when downloading; a null value
     * makes handler return at once.
     */
    private JSONObject mData;
    /**
     * May be null; every call site checks it before invoking.
     */
    private ClickEventLifecycleCallback mCallback;

    public interface ClickEventLifecycleCallback {
        /**
         * Receives false when the storage permissions are not all granted, and true after a saved
         * image has been announced to the media store.
         */
        void onFinally(boolean isSuccess);
    }

    private LongClickHandler(JSONObject data, ClickEventLifecycleCallback callback) {
        mData = data;
        mCallback = callback;
    }

    public static LongClickHandler newInstance(JSONObject jsonObject, ClickEventLifecycleCallback callback) {
        return new LongClickHandler(jsonObject, callback);
    }

    public void handler(Activity activity) {
        if (mData == null) {
            return;
        }
        int type = mData.optInt("type");
        if (type == SAVE_IMAGE) {
            saveImageToMedia(activity);
        }
    }

    /**
     * Only list position 0 starts the save; any other position is ignored without reporting to the
     * callback.
     */
    public void saveImageToMedia( Activity activity) {
        BottomSheet bottomSheet = BottomSheet.newInstance(new BottomSheet.OnItemClickListener() {
            @Override
            public void onClick(int position, String title) {
                if (position == 0) {
                    TdsPermission.with(activity).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .forwardSetting(new PermissionConfig(Utils.getTranslatedString("access_file_permission"),Utils.getTranslatedString("save_image_hint"),Utils.getTranslatedString("to_open")))
                            .request(new RequestPermissionCallback() {
                                @Override
                                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                    // Both permissions must be granted; a partial grant counts as
                                    // refusal and no download starts.
                                    if (!allGranted) {
                                        if (mCallback != null) mCallback.onFinally(false);
                                        return;
                                    }
                                    notifyMediaRefresh(activity);
                                }
                            });
                }
            }
        }, Utils.getTranslatedString("save_image"));
        bottomSheet.show(activity.getFragmentManager(),BottomSheet.TAG);
    }

    private void notifyMediaRefresh(Activity activity) {
        // The download result arrives asynchronously. result is tested before saveFile, so the
        // file is only queried after a reported success; when the download fails or the file is
        // gone, no callback is made.
        NetSaveImageHelper.download(mData.optString("data"), new SaveImageCallback() {
            @Override
            public void callback(boolean result, File saveFile) {
                if (null!=activity&&result && saveFile.exists()) {
                    // From API 24 the file is announced with a media-scanner broadcast for its
                    // file URI; on older releases a MediaStore row is inserted with the file path
                    // and the returned content URI is broadcast instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile));
                        activity.sendBroadcast(intent);
                    }else{
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
                        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                        activity.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE",uri));
                    }
                    // Reached only for an existing file, after the broadcast on either branch.
                    if (mCallback != null) mCallback.onFinally(true);
                }
            }
        });
    }
}

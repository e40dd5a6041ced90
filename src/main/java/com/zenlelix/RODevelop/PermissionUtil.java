/*
 * Requests Android runtime permissions for a UnitySavePicActivity and routes the outcome to its
 * onRequestPermissionsResult. Fixed helpers wrap one or two manifest permissions, and
 * requestPermissionWithString splits a comma-separated list. requestPermission either reports
 * everything as granted at once or asks the system through ActivityCompat, whose answer arrives
 * later through the same activity callback.
 */
package com.zenlelix.RODevelop;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class PermissionUtil {


    public static void requestCameraPermission(UnitySavePicActivity _activity, int _reqCode) {
        requestPermission(_activity, new String[]{Manifest.permission.CAMERA}, _reqCode);
    }
    public static void requestReadWriteContactPermission(UnitySavePicActivity _activity, int _reqCode) {
        requestPermission(_activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, _reqCode);
    }
    public static void requestCoarseLocationPermission(UnitySavePicActivity _activity, int _reqCode) {
        requestPermission(_activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, _reqCode);
    }
    public static void requestFineLocationPermission(UnitySavePicActivity _activity, int _reqCode) {
        requestPermission(_activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, _reqCode);
    }
    public static void requestRecordAudioPermission(UnitySavePicActivity _activity, int _reqCode) {
        requestPermission(_activity, new String[]{Manifest.permission.RECORD_AUDIO}, _reqCode);
    }
    public static void requestReadWriteExternalStoragePermission(UnitySavePicActivity _activity, int _reqCode) {
        requestPermission(_activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, _reqCode);
    }
    public static void requestPermissionWithString(UnitySavePicActivity _activity, String _permissions, int _reqCode) {
        // TextUtils.split returns an empty array for an empty string, so "" requests nothing.
        // "a,b" gives two entries, but they are not trimmed, so a space after a comma stays part
        // of the next name.
        String[] permissions = TextUtils.split(_permissions, ",");
        if (permissions.length > 0) {
            requestPermission(_activity, permissions, _reqCode);
        }
    }

    public static void requestPermission(UnitySavePicActivity _activity, String[] _permissions, int _reqCode) {
        Log.d("reqpermission", String.format("code %d, sdk version: %d, permission count: %d", _reqCode, Build.VERSION.SDK_INT, _permissions.length));
        Boolean granted = true;
        // Below API 23 permissions are granted at install time, so granted stays true and no
        // per-permission check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String item : _permissions) {
                if (ActivityCompat.checkSelfPermission(_activity, item) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        Log.d("reqpermission", String.format("granted: %b", granted));
        // When everything is already held, the callback runs synchronously on the caller's thread
        // with one PERMISSION_GRANTED entry per requested permission, in the same shape the system
        // result would have.
        if (granted) {
            int[] grants = new int[_permissions.length];
            Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
            _activity.onRequestPermissionsResult(_reqCode, _permissions, grants);
        } else {
            // A single missing permission makes the whole array be requested, including
            // permissions already held.
            ActivityCompat.requestPermissions(_activity, _permissions, _reqCode);
        }
    }
}

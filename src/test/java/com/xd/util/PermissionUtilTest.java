/*
 * Checks the static permission bridge that Unity calls: state queries, requests sent through the
 * foreground activity, and how an answer is either passed on or turned into a dialog. Each test
 * first builds a UnitySavePicActivity so the bridge has an activity to request through. It also
 * installs a listener that records every answer passed on as one space-separated string, so
 * assertions compare plain text in arrival order.
 */
package com.xd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenlelix.RODevelop.UnitySavePicActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private UnitySavePicActivity activity;
    /**
     * Filled in call order with requestCode, permission, grant and noRemind joined by spaces, e.g.
     * "123 android.permission.CAMERA 0 false".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnitySavePicActivity.class).setup().get();
        PermissionUtil.initListener(new PermissionUtilListener() {
            public void test() { }
            public void onRequestPermissionsResult(int requestCode, String permission, int grant, boolean noRemind) {
                results.add(requestCode + " " + permission + " " + grant + " " + noRemind);
            }
        });
    }

    /**
     * Dialogs are shown through the main looper, so it is drained first; otherwise getLatestDialog
     * could still return null or an earlier dialog.
     */
    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void requestsAndReportsAPermissionAsUnityAsks() {
        // The bridge reports 3 for the camera before the grant and 1 after it, as the two asserts
        // around the grant show.
        assertEquals(3, PermissionUtil.GetPermissionState(Manifest.permission.CAMERA));
        PermissionUtil.RequestPermissions(Manifest.permission.CAMERA, 123);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, PermissionUtil.GetPermissionState(Manifest.permission.CAMERA));
        // A granted answer (PERMISSION_GRANTED is 0) with noRemind false goes straight to the
        // listener, with no dialog.
        PermissionUtil.onRequestPermissionsResult(123, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED, false);
        assertEquals(List.of("123 android.permission.CAMERA 0 false"), results);
        // Asking for the camera once it is granted returns true and records a second result with
        // code 123, this time with noRemind true.
        assertTrue(PermissionUtil.RequestPermissionsCamera(false));
        assertEquals("123 android.permission.CAMERA 0 true", results.get(1));
    }

    @Test
    public void aRefusalExplainsThenAsksAgainOrPointsToSettings() {
        // A denial without noRemind does not reach the listener; it raises an explanation dialog
        // whose positive button requests again with the same code 456.
        PermissionUtil.onRequestPermissionsResult(456, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED, false);
        AlertDialog ask = shownDialog();
        assertTrue(shadowOf(ask).getMessage().toString().endsWith("點擊語音按鈕可再次打開許可權限申請"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(456, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Still empty: the repeated request went to the activity, and no answer has come back from
        // it.
        assertTrue(results.isEmpty());

        // With noRemind true the dialog points to the system settings instead, and its positive
        // button passes the denial (PERMISSION_DENIED is -1) to the listener.
        PermissionUtil.onRequestPermissionsResult(789, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED, true);
        AlertDialog settings = shownDialog();
        assertTrue(shadowOf(settings).getMessage().toString().endsWith("想要打開許可權請至手機設置中開放"));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("789 android.permission.ACCESS_FINE_LOCATION -1 true"), results);
    }
}

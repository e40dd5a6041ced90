/*
 * The caller starts this activity through the static helper with REQUEST_CODE and reads the
 * outcome in its own onActivityResult. The activity sets no layout: it asks the system in onCreate
 * and finishes as soon as the answer arrives.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Asks the user for the given permissions and hands the answer back to the caller: RESULT_OK when
 * all were granted, PERMISSIONS_DENIED otherwise. The one-time alert records that it was shown.
 */
public class PermissionsActivity extends Activity {
    public static final int REQUEST_CODE = 0x7001;
    /**
     * Equals RESULT_OK, so a caller may test either constant.
     */
    public static final int PERMISSIONS_GRANTED = RESULT_OK;
    /**
     * The value 1 differs from RESULT_CANCELED, which is what the caller gets if the activity ends
     * without answering.
     */
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "com.soldevel.passport.permission.extra_permission";
    private static final String EXTRA_ALERT = "com.soldevel.passport.permission.extra_alert";
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, boolean isAlert, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_ALERT, isAlert);
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting this activity without the permissions extra crashes it at once.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity needs the permissions to ask for");
        }
        if (getIntent().getBooleanExtra(EXTRA_ALERT, false)) {
            // The flag is recorded before the request, so it is set even if the user never
            // answers.
            SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);
        }
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A mismatched request code counts as denied. So does an empty result, which the system
        // reports when the request is interrupted.
        boolean all = requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0;
        for (int r : grantResults) {
            if (r != android.content.pm.PackageManager.PERMISSION_GRANTED) all = false;
        }
        setResult(all ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
        finish();
    }
}

// Stand-in for TapTap's permission helper (com.tds.common.permission.TdsPermission): asks the
// activity for runtime permissions and answers the callback once with what was granted and denied.
// Permissions already held answer at once; the others are requested through a headless fragment
// whose onRequestPermissionsResult answers. With forwardSetting, a denial shows a dialog whose button
// opens the app's settings page.
package com.tds.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TdsPermission {
    private static final String FRAGMENT_TAG = "TdsPermissionFragment";
    private static final int REQUEST_CODE = 0x7d5;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionConfig forwardConfig;

    private TdsPermission(Activity activity) {
        this.activity = activity;
    }

    public static TdsPermission with(Activity activity) {
        return new TdsPermission(activity);
    }

    public TdsPermission permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public TdsPermission forwardSetting(PermissionConfig config) {
        this.forwardConfig = config;
        return this;
    }

    public void request(RequestPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true, new ArrayList<>(permissions), new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.callback = callback;
        fragment.missing = missing.toArray(new String[0]);
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    void answer(String[] requested, int[] results, RequestPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            int index = Arrays.asList(requested).indexOf(permission);
            boolean ok = index < 0 ? activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                    : index < results.length && results[index] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permission);
        }
        if (!denied.isEmpty() && forwardConfig != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(forwardConfig.title)
                    .setMessage(forwardConfig.message)
                    .setPositiveButton(forwardConfig.positiveText, (dialog, which) -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        callback.onResult(denied.isEmpty(), granted, denied);
    }

    /** Asks for the missing permissions once it is attached, then removes itself. */
    public static class RequestFragment extends Fragment {
        TdsPermission owner;
        RequestPermissionCallback callback;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || owner == null) return;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            TdsPermission answering = owner;
            owner = null;
            answering.answer(permissions, grantResults, callback);
        }
    }
}

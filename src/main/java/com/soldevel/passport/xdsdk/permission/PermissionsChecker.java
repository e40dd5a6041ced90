/*
 * GetPermissionsList reads the manifest through PackageManager and keeps only the dangerous
 * permissions. lacksPermissions then reports whether any of the given permissions is currently
 * denied. Together they decide whether the user has to be asked.
 */
package com.soldevel.passport.xdsdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the app's dangerous permissions: which the manifest asks for, and whether any is still
 * not granted.
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so the checker holds no activity.
        mContext = context.getApplicationContext();
    }

    /** The manifest's requested permissions that are dangerous (need the user's grant). */
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<String>();
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    try {
                        // Masking with PROTECTION_MASK_BASE strips the flag bits, so a dangerous
                        // permission that carries extra flags still matches.
                        if ((mContext.getPackageManager().getPermissionInfo(p, 0).protectionLevel
                                & android.content.pm.PermissionInfo.PROTECTION_MASK_BASE)
                                == android.content.pm.PermissionInfo.PROTECTION_DANGEROUS) {
                            list.add(p);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // a permission the system does not know needs no grant
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, an empty array is returned.
            e.printStackTrace();
        }
        return list.toArray(new String[0]);
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            // Stops at the first denied permission. Called with no arguments, it returns false.
            if (lacksPermission(permission)) return true;
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        // checkSelfPermission returns only GRANTED or DENIED, so this test means "not granted".
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}

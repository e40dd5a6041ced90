/*
 * Receives the permission outcomes that PermissionUtil delivers through its static listener field.
 */
package com.xd.util;

public interface PermissionUtilListener {
    void test();

    void onRequestPermissionsResult(int requestCode, String permissions, int grantResults,
                                    boolean bNoRemind);
}

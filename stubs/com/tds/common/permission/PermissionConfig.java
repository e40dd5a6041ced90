// Stand-in for TapTap's permission helper (com.tds.common.permission): the texts of the dialog that
// sends the user to the app's settings when a permission was denied.
package com.tds.common.permission;

public class PermissionConfig {
    final String title;
    final String message;
    final String positiveText;

    public PermissionConfig(String title, String message, String positiveText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
    }
}

/*
 * Hides the title divider of a dialog whose theme has one and leaves any other dialog alone.
 */
package com.tds.xdg.core.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Holo dialogs draw a blue line under their title; this hides it.
 */
public class HoloThemeHelper {

    public static void fixHoloDialogBlueLine(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // The id is looked up by name at runtime; getIdentifier gives 0 when the system has no
        // such id.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dividerId == 0 ? null : dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }
}

package com.tds.xdg.architecture.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * DialogFragment that does not crash when activity-created setup throws.
 */
public class SafeDialogFragment extends DialogFragment {

    // Logs and swallows exceptions thrown while the fragment is attached
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            // The dialog stays in place even though its setup did not finish.
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * Lets the dialog window fill the screen over a transparent background.
     */
    protected void setupDialogFullScreen() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}

package com.tds.xdg.architecture.views;

import android.app.DialogFragment;
import android.os.Bundle;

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

}

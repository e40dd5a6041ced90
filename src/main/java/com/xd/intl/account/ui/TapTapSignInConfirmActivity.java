/*
 * Hosts the confirm dialog and relays its two outcomes to the listener registered in
 * TapSignInConfirmManager. The listener is looked up when the user answers, not when the dialog
 * opens. The activity finishes in both cases.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;

import com.xd.intl.account.utils.TapSignInConfirmManager;

/**
 * Shows the TapTap sign-in confirm dialog over the current screen for a sign-in that has no
 * fragment of its own, answers that sign-in's registered listener and closes with the dialog.
 */
public class TapTapSignInConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation adds a dialog; a recreated activity shows no second one.
        if (savedInstanceState != null) {
            return;
        }
        TapTapSignInConfirmDialogFragment.newInstance(new TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener() {
            @Override
            public void onOneKeySignIn(String[] permissionArray) {
                TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener listener = TapSignInConfirmManager.getInstance().getSignInConfirmListener();
                // With no listener registered, the answer is dropped, but the activity still
                // closes.
                if (listener != null) {
                    listener.onOneKeySignIn(permissionArray);
                }
                finish();
            }

            @Override
            public void onSignInCancel() {
                TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener listener = TapSignInConfirmManager.getInstance().getSignInConfirmListener();
                if (listener != null) {
                    listener.onSignInCancel();
                }
                finish();
            }
        }).show(getFragmentManager(), TapTapSignInConfirmDialogFragment.TAG);
    }
}

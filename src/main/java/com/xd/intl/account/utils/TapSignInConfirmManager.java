/*
 * Process-wide singleton that holds at most one listener. Registering replaces the previous
 * listener. The confirm activity reads it only when the user answers, so the listener must stay
 * registered until then.
 */
package com.xd.intl.account.utils;

import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment;

/**
 * Hands the TapTap sign-in confirm screen the listener of the sign-in that opened it.
 */
public class TapSignInConfirmManager {
    private static final TapSignInConfirmManager INSTANCE = new TapSignInConfirmManager();

    private TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener signInConfirmListener;

    public static TapSignInConfirmManager getInstance() {
        return INSTANCE;
    }

    public void registerSignInConfirmListener(TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener listener) {
        // Replaces any earlier listener without notifying it.
        signInConfirmListener = listener;
    }

    public TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener getSignInConfirmListener() {
        return signInConfirmListener;
    }

    public void removeSignInConfirmListener() {
        // Afterwards the confirm activity finds no listener and only closes.
        signInConfirmListener = null;
    }
}

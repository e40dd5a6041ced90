/*
 * Holds one ISignInTask at a time. updateSignInTask swaps tasks and releases the old one, start
 * runs login, activity results go to the task, and onDestroy releases the task and forgets it.
 */
package com.xd.intl.account.ui;

import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.ISignInTask;

/**
 * The headless fragment a provider's sign-in runs from, so it can start activities and get their
 * results.
 */
public class SignInFragment extends Fragment {
    public static final String TAG = "XDGSignInFragment";

    private ISignInTask signInTask;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    public void updateSignInTask(ISignInTask task) {
        // Passing the same task again keeps it unreleased; a different task releases the old one
        // first.
        if (signInTask != null && signInTask != task) {
            signInTask.release();
        }
        signInTask = task;
    }

    public void start() {
        // Without a task, start does nothing.
        if (signInTask != null) {
            signInTask.login();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signInTask != null) {
            signInTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signInTask != null) {
            signInTask.release();
            // Cleared so later callbacks after destruction reach no task.
            signInTask = null;
        }
    }
}

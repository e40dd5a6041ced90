/*
 * Host fragment that owns at most one sign-in task. Callers set it with updateSignInTask, and
 * start posts its login to the main thread. Activity results are forwarded to the task. destroy,
 * which onDestroy also runs, releases the task and clears it.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SignInFragment extends Fragment implements ISignInLifecycle {

    public static final String TAG = "SignInFragment";

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    private ISignInTask mSignIn;

    public void updateSignInTask(ISignInTask task) {
        // Replaces the current task without releasing the previous one.
        mSignIn = task;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mSignIn) {
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void start() {
        if (null == mSignIn) {
            return;
        }
        // Posting defers login to a later pass of the main looper, so it runs on the main thread
        // even when start is called from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy may clear the task before the posted runnable
                // runs.
                if (null != mSignIn) {
                    mSignIn.login();
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (null != mSignIn) {
            mSignIn.release();
            mSignIn = null;
        }
    }
}

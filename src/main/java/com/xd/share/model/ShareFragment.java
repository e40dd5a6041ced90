/*
 * A headless fragment that runs a share task on the next main-thread loop and passes the host's
 * activity results and its own destruction on to that task.
 */
package com.xd.share.model;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;

/**
 * Headless fragment that runs a share task and forwards activity results and destroy to it.
 */
public class ShareFragment extends Fragment {
    public static final String TAG = "ShareFragment";
    /**
     * The task of the last startShare call; a reused fragment replaces it, and only that one gets
     * results and release().
     */
    private IShareTask mShareTask;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    public ShareFragment() {
    }

    public void startShare(final ShareTask content, IShareTask task) {
        this.mShareTask = task;
        // Posting defers share() until after the current message, letting work queued earlier,
        // such as a task's own posted setup, run first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareTask.share(content);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTask != null) {
            mShareTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the task drop dialogs and receivers when the host goes away.
        if (mShareTask != null) {
            mShareTask.release();
        }
    }
}

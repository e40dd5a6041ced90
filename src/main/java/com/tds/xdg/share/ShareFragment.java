/*
 * Headless fragment that runs a share task on the next looper pass and forwards activity results
 * and its own destruction to that task.
 */
package com.tds.xdg.share;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;

public class ShareFragment extends Fragment {
    public static final String TAG = "ShareFragment";

    private IShareTask mShareTask;

    public static ShareFragment newInstance(){
        return new ShareFragment();
    }

    public void startShare(final ShareTask content,final IShareTask mShareTask){
        // A later call replaces the stored task without calling release on the earlier one.
        this.mShareTask = mShareTask;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because onDestroy may clear the task before
                // the posted share runs.
                if (ShareFragment.this.mShareTask != null) {
                    ShareFragment.this.mShareTask.share(content);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mShareTask != null){
            mShareTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mShareTask != null){
            mShareTask.release();
            mShareTask = null;
        }
    }
}

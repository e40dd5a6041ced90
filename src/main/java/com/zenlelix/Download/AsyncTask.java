/*
 * Base for background download jobs. Each start raises retryCount, including the first, so one run
 * reads 1, and queues startProcess on DownloadTaskManager's shared thread pool. stop only sets
 * stopFlag, so it takes effect only where startProcess reads that flag.
 */
package com.zenlelix.Download;

import android.util.Log;

/**
 * 文件下载异步线程模板
 */

public abstract class AsyncTask {
    protected int retryCount;
    protected String TAG;
    protected boolean stopFlag;

    public int getRetryCount(){return retryCount;}

    public abstract int getPercent();
    public abstract long getProcessSpeed(long mLastBytesWritten);
    protected abstract void startProcess();

    public AsyncTask(){
        this.TAG = getClass().getSimpleName();
    }

    public void start(){
        ++ retryCount;
        DownloadTaskManager.threadPool.submit(new Runnable() {
            public void run() {
                startProcess();
            }
        });
    }

    public void stop(){
        Log.d(TAG,"task stop!");
        this.stopFlag = true;
    }
}

/*
 * Callbacks a task uses to report start, progress, completion and failure, each given the task
 * itself so the listener can query it.
 */
package com.zenlelix.Download;

public interface ProcessHandler {
    /**
     * start
     */
    public void handleStart(AsyncTask task);

    /**
     * progress
     */
    public void progress(AsyncTask task);

    /**
     * complete
     */
    public void complete(AsyncTask task);

    /**
     * failure
     */
    public void failure(AsyncTask task, int errorCode, String msg, int retryCount);
}

/*
 * Listener for unzip start, percent progress, completion and failure that receives plain values
 * instead of a task.
 */
package com.zenlelix.Download;

public interface UnzipHandlerForCSharp {
    /**
     * start
     */
    void handleStart();

    /**
     * progress
     */
    void progress(int percent);

    /**
     * complete
     */
    void complete();

    /**
     * failure
     */
    void failure(String msg, int errorCode);
}

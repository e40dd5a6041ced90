/*
 * Callbacks for download start, percent progress, completion, and failure with a state code and
 * retry count.
 */
package com.zenlelix.Download;

public interface DownloadHandlerForCSharp {
    void handleStart();
    void progress(int progressPercent, String templateBaseUrl);
    void complete(String templateBaseUrl);
    void failure(int state, String templateBaseUrl, int retry);
}

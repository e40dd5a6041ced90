package app.download;

import com.xd.ro.download.DownloadTask;

/**
 * Receives lifecycle events for a DownloadTask: added, started, paused and finished.
 */
public interface DownloadListener {
    void onAdded(DownloadTask download);

    void onStarted(DownloadTask download);

    void onPaused(DownloadTask download);

    void onFinished(DownloadTask download);
}

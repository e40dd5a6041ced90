package app.download;

import com.xd.ro.download.BaseTask;

/**
 * Receives lifecycle events for a download or unzip task: added, started, paused and finished.
 */
public interface DownloadListener {
    void onAdded(BaseTask download);

    void onStarted(BaseTask download);

    void onPaused(BaseTask download);

    void onFinished(BaseTask download);
}

/*
 * Runnable that forwards a download progress value and a message for one task id to the service's
 * download callback when run.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class ProgressWithMessageTask implements Runnable {
    public final DownloadService service;
    public final String id;
    public final float progress;
    /**
     * Passed after the progress value as the third argument of downloadCallback.progress.
     */
    public final String message;

    @Override
    public final void run() {
        this.service.downloadCallback.progress(this.id, this.progress, this.message);
    }

    public ProgressWithMessageTask(DownloadService service, String id, float progress, String message) {
        super();
        this.service = service;
        this.id = id;
        this.progress = progress;
        this.message = message;
    }
}

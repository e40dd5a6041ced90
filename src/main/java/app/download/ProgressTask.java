/*
 * Runnable that passes an unzip progress value for one task id to the service's unzip callback
 * when run.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class ProgressTask implements Runnable {
    public final DownloadService service;
    public final String id;
    /**
     * Forwarded as is; no range is checked here.
     */
    public final float progress;

    @Override
    public final void run() {
        this.service.unzipCallback.progress(this.id, this.progress);
    }

    public ProgressTask(DownloadService service, String id, float progress) {
        super();
        this.service = service;
        this.id = id;
        this.progress = progress;
    }
}

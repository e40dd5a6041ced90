/*
 * Runnable that tells the service's download callback that the download for one task id is done,
 * when executed.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class DownloadDoneTask implements Runnable {
    public final String id;
    public final DownloadService service;

    public DownloadDoneTask(DownloadService service, String id) {
        this.service = service;
        this.id = id;
    }

    @Override
    public final void run() {
        this.service.downloadCallback.downloadDone(this.id);
    }
}

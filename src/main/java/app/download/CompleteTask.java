/*
 * Runnable that reports to the service's unzip callback that the unzip for one task id is
 * complete, whenever its executor runs it.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class CompleteTask implements Runnable {
    public final DownloadService service;
    public final String id;

    @Override
    public final void run() {
        this.service.unzipCallback.complete(this.id);
    }

    public CompleteTask(DownloadService service, String id) {
        super();
        this.service = service;
        this.id = id;
    }
}

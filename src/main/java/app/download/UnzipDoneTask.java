/*
 * Runnable that tells the service's unzip callback that unzipping has finished, without naming a
 * task id.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class UnzipDoneTask implements Runnable {
    public final DownloadService service;

    public UnzipDoneTask(DownloadService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.unzipCallback.unzipDone();
    }
}

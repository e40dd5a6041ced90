/*
 * Runnable that carries a task id and one extra string and hands both to the service's download
 * callback complete method when run.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class CompleteWithPathTask implements Runnable {
    public final DownloadService service;
    public final String id;
    /**
     * Passed unchanged as the second argument of downloadCallback.complete, after the id.
     */
    public final String complete;

    @Override
    public final void run() {
        this.service.downloadCallback.complete(this.id, this.complete);
    }

    public CompleteWithPathTask(DownloadService service, String id, String complete) {
        super();
        this.service = service;
        this.id = id;
        this.complete = complete;
    }
}

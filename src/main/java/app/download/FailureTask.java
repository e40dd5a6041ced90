/*
 * Runnable that passes an unzip failure to the service's unzip callback when run, carrying the
 * task id, a message and an error code.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class FailureTask implements Runnable {
    public final DownloadService service;
    public final String id;
    public final String message;
    /**
     * Forwarded unchanged as the last argument of unzipCallback.failure.
     */
    public final int errorCode;

    @Override
    public final void run() {
        this.service.unzipCallback.failure(this.id, this.message, this.errorCode);
    }

    public FailureTask(DownloadService service, String id, String message, int errorCode) {
        super();
        this.service = service;
        this.id = id;
        this.message = message;
        this.errorCode = errorCode;
    }
}

/*
 * Runnable that reports a download failure to the service's download callback when run, forwarding
 * the id, a status, a message and an error code unchanged.
 */
package app.download;

import com.xd.ro.download.DownloadService;

public final class FailureWithCodeTask implements Runnable {
    public final DownloadService service;
    public final String id;
    /**
     * Given to downloadCallback.failure between the id and the message.
     */
    public final int status;
    public final String message;
    public final int errorCode;

    @Override
    public final void run() {
        this.service.downloadCallback.failure(this.id, this.status, this.message, this.errorCode);
    }

    public FailureWithCodeTask(DownloadService service, String id, int status, String message, int errorCode) {
        super();
        this.service = service;
        this.id = id;
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }
}

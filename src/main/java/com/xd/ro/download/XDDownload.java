/*
 * Static hook that callers on any thread can use to raise a C#-side event through the service's
 * main-looper handler.
 */
package com.xd.ro.download;

import app.download.ProgressTask;

/**
 * Hooks of the download pipeline that reach the bound DownloadService.
 */
public final class XDDownload {
	/**
	 * An unzip of a hot-update archive (extra 1) begins: the C# side hears it as that zip's
	 * progress 0. Nothing is sent while no service is bound.
	 */
	public static void unziptStart(String zipFilePath) {
		// The field is read once into a local, so the null check and the post use the same
		// service.
		DownloadService service = DownloadService.instance;
		if (service != null) {
			service.handler.post(new ProgressTask(service, zipFilePath, 0f));
		}
	}
}

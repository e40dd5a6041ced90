/*
 * Posts one handler message carrying errorMessage under UNZIPERROR through the manager's handler,
 * reached via listener.outer. DownloadManager.checkIdle submits it to callbackPool when all queues
 * are empty.
 */
package com.xd.ro.download;

import android.os.Bundle;
import android.os.Message;

public final class UnzipErrorTask implements Runnable {
	public final DownloadManager.UnzipTaskListener listener;
	public final String errorMessage;

	@Override
	public final void run() {
		Message message = Message.obtain();
		message.what = 1052672;
		Bundle bundle = new Bundle();
		bundle.putString("UNZIPERROR", errorMessage);
		message.setData(bundle);
		listener.outer.handler.sendMessage(message);
	}

	public UnzipErrorTask(DownloadManager.UnzipTaskListener listener, String msg) {
		this.listener = listener;
		this.errorMessage = msg;
	}
}

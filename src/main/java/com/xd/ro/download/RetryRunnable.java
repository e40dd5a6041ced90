/*
 * Gives a task a limited number of resubmissions, counted in its submitCount, before passing it to
 * its listener's onAdded.
 */
package com.xd.ro.download;

/**
 * Posted by DownloadTask after a network error that followed a good response: the download is
 * handed to the pool again and resumes from the bytes already on disk. A stopped task, or one
 * already submitted MAX_SUBMITS times, is reported as failed instead, so DownloadManager's own
 * retry rules take over.
 */
public final class RetryRunnable implements Runnable {
	public static final int MAX_SUBMITS = 3;
	public final DownloadTask task;

	public RetryRunnable(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (task.stopped || task.submitCount >= MAX_SUBMITS) {
			task.listener.onAdded(task);
			return;
		}
		// The previous error is cleared so the new run does not start with it.
		task.info.errorMsg = null;
		++task.submitCount;
		DownloadManager.downloadPool.submit(new TaskRunnable(task));
	}
}

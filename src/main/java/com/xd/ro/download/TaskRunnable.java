/*
 * Adapts a BaseTask to Runnable so that a pool can run its execute method.
 */
package com.xd.ro.download;

/**
 * Runs one task on DownloadManager.downloadPool.
 */
public final class TaskRunnable implements Runnable {
	public final BaseTask task;

	public TaskRunnable(BaseTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.execute();
	}
}

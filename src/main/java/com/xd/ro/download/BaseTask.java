/*
 * Holds the state that a task shares with the pool and with DownloadManager: the download info, a
 * tag for logs, the stop and cancel flags, and the submit count. Subclasses override run() or
 * execute() to do their work.
 */
package com.xd.ro.download;

/**
 * One unit of work for DownloadManager.downloadPool: a DownloadTask does its work in run(), a
 * FileUnzipTask in execute(). TaskRunnable calls execute(), which by default hands on to run().
 */
public abstract class BaseTask {
	public DownloadManager.DownloadInfo info;
	/**
	 * getClass() returns the runtime subclass, so the tag is, for example, "DownloadTask". logTag
	 * starts out equal to it.
	 */
	public String tag = getClass().getSimpleName();
	public String logTag = tag;
	/**
	 * Set by DownloadManager.pauseDownload; a download stops after its current buffer.
	 */
	public boolean stopped = false;
	/**
	 * Ends an unzip early; FileUnzipTask checks it per entry and per buffer.
	 */
	public boolean cancelled = false;
	/**
	 * How often the task has been handed to the pool, the first time included.
	 */
	public int submitCount = 0;

	public void execute() {
		run();
	}

	public void run() {
	}
}

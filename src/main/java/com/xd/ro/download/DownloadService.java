/*
 * Connects a bound-service client to the DownloadManager singleton. initDownload gives the manager
 * the main-looper handler that onCreate builds, so it must run after onCreate and before any
 * download starts. The add methods fill the manager's queues and size totals. Start and retry run
 * on DownloadManager.callbackPool. Every event the manager sends back returns as a Message on that
 * handler, and handleMessage turns it into a task posted to the same handler. The static instance
 * is the only way XDDownload reaches the service.
 */
package com.xd.ro.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import app.download.CompleteTask;
import app.download.CompleteWithPathTask;
import app.download.DownloadDoneTask;
import app.download.FailureTask;
import app.download.FailureWithCodeTask;
import app.download.ProgressTask;
import app.download.ProgressWithMessageTask;
import app.download.UnzipDoneTask;
import app.util.StringUtil;
import app.util.SystemUtil;

/**
 * Bound service through which Unity drives DownloadManager: it queues downloads and zips, and
 * turns the manager's handler messages into the app.download tasks that call the C# callbacks on
 * the main thread.
 */
public class DownloadService extends Service implements Handler.Callback {
	/**
	 * Download events for the C# side; the id is the download url.
	 */
	public interface DownloadCallback {
		void progress(String url, float progress, String speed);

		void complete(String url, String filePath);

		void failure(String url, int errorScope, String errorMsg, int responseCode);

		/**
		 * errorMsg is null or empty when every download succeeded.
		 */
		void downloadDone(String errorMsg);
	}

	/**
	 * Unzip events for the C# side; the id is the zip file path.
	 */
	public interface UnzipCallback {
		void progress(String zipFilePath, float progress);

		void complete(String zipFilePath);

		void failure(String zipFilePath, String errorMsg, int errorScope);

		void unzipDone();
	}

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls.
	 */
	static DownloadService instance;
	public DownloadCallback downloadCallback;
	public UnzipCallback unzipCallback;
	/**
	 * Built with this service as its Callback, so handleMessage and every task it posts run on the
	 * main thread.
	 */
	public Handler handler;
	private final IBinder binder = new LocalBinder();
	private String logTag = "DownloadService";

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper(), this);
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The manager is a singleton that outlives the service and still holds this service's
		// handler from initDownload, so it is cleared before the instance is dropped.
		DownloadManager.getInstance().clear();
		instance = null;
	}

	public void setDownloadCallback(DownloadCallback callback) {
		this.downloadCallback = callback;
	}

	public void setUnzipCallback(UnzipCallback callback) {
		this.unzipCallback = callback;
	}

	/**
	 * unzipDir receives the archives' files; cacheDir may hold the using_files list.
	 */
	public void initDownload(String unzipDir, String cacheDir, int maxConcurrent) {
		// Each call overwrites the manager's settings; the manager's messages reach this service
		// only through the handler copied here.
		DownloadManager manager = DownloadManager.getInstance();
		manager.handler = handler;
		manager.unzipDir = unzipDir;
		manager.cacheDir = cacheDir;
		manager.maxConcurrent = maxConcurrent;
	}

	/**
	 * Queues url for saveDir; a file already there with this md5 goes straight to the zip queue
	 * and counts as loaded.
	 */
	public void addDownload(String url, String md5, long fileSize, String saveDir, int downloadPriority,
			int zipPriority, int extra) {
		// The save directory exists before the info is queued; a directory that is already there
		// is left as it is.
		new File(saveDir).mkdirs();
		DownloadManager manager = DownloadManager.getInstance();
		DownloadManager.DownloadInfo info = new DownloadManager.DownloadInfo(url, md5, fileSize, saveDir,
				downloadPriority, zipPriority, extra);
		manager.totalSize += fileSize;
		// totalSize grows on every call, but baseSize grows only when addDownloadInfo refused the
		// info and it sits in pendingZips. Example: two 100-byte files, one of which goes to
		// pendingZips instead of the download queue, leave totalSize 200 and baseSize 100.
		if (!manager.addDownloadInfo(info) && manager.pendingZips.contains(info)) {
			manager.baseSize += fileSize;
		}
	}

	/**
	 * Queues a zip that is already on disk.
	 */
	public void addUnzip(String zipFilePath, String md5, int zipPriority, int extra) {
		DownloadManager.getInstance().addZipInfo(new DownloadManager.DownloadInfo(zipFilePath, md5, zipPriority, extra));
	}

	public void startDownload() {
		// startDownloadFile runs on callbackPool, so this returns at once on the calling thread.
		DownloadManager.callbackPool.submit(new Runnable() {
			@Override
			public void run() {
				DownloadManager.getInstance().startDownloadFile();
			}
		});
	}

	public void pauseDownload() {
		// Unlike start and retry, pausing runs on the calling thread.
		DownloadManager.getInstance().pauseDownload();
	}

	public void retryDownload() {
		DownloadManager.callbackPool.submit(new Runnable() {
			@Override
			public void run() {
				DownloadManager.getInstance().retryDownload();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A string key missing from the Bundle reads as null, and a missing float reads as 0f, so
		// each case takes only the fields it needs.
		Bundle data = msg.getData();
		String url = data.getString("DOWNLOADURL");
		String zipFilePath = data.getString("ZIPFILEPATH");
		float progress = data.getFloat("PROGRESS ");
		Runnable task = null;
		// Each known code is turned into one task built from the message fields that task takes,
		// and the failure cases also take arg1, arg2 and obj. An unknown code is only logged.
		switch (msg.what) {
			case 514:
				// The raw DOWNLOADSPEED long is formatted by StringUtil.humanReadableByteCount
				// with "/s" appended; a missing key is formatted as 0.
				task = new ProgressWithMessageTask(this, url, progress,
						StringUtil.humanReadableByteCount(data.getLong("DOWNLOADSPEED")) + "/s");
				break;
			case 1028:
				task = new CompleteWithPathTask(this, url, zipFilePath);
				break;
			case 4112:
				task = new FailureWithCodeTask(this, url, msg.arg1, (String) msg.obj, msg.arg2);
				break;
			case 32896:
				task = new DownloadDoneTask(this, (String) msg.obj);
				break;
			case 65792:
				task = new ProgressTask(this, zipFilePath, progress);
				break;
			case 131584:
				task = new CompleteTask(this, zipFilePath);
				break;
			case 263168:
				task = new FailureTask(this, zipFilePath, data.getString("UNZIPERROR"), msg.arg1);
				break;
			case 1052672:
				task = new UnzipDoneTask(this);
				break;
			default:
				SystemUtil.logDebug(logTag, "message " + msg.what);
				break;
		}
		if (task != null) {
			// The task is posted rather than run here, so handleMessage returns before the
			// callback runs, both on the main looper.
			handler.post(task);
		}
		// Returning true tells the Handler the message is handled, so its own handleMessage is
		// never reached.
		return true;
	}
}

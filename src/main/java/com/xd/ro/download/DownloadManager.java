/*
 * Queues file downloads, runs several at once on a cached thread pool, then unzips finished
 * archives one at a time in zipPriority order, reporting progress and results as Android Handler
 * messages. Callers add DownloadInfo entries with addDownloadInfo, where a file already on disk
 * with a matching MD5 goes straight to the zip queue, then call startDownloadFile. Every task
 * outcome comes back through DownloadTaskListener or UnzipTaskListener, whose work runs on the
 * single callbackPool thread and moves infos between pendingTasks, failedTasks, pendingZips,
 * unzippingTasks and unzipFailedTasks. Once pendingTasks is empty, checkAllDone either re-queues
 * retryable failures or calls reportFinish. handler must be set before any task reports, because
 * every callback sends through it.
 */
package com.xd.ro.download;

import app.download.DownloadListener;
import app.download.KeyValueStore;
import app.util.FileUtil;
import app.util.StringUtil;
import app.util.SystemUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {
	/**
	 * Per-file record shared by the download and unzip stages; loadedSize, errorMsg, responseCode,
	 * errorScope and tryCount change as the file moves through the queues.
	 */
	public static final class DownloadInfo {
		public int errorScope;
		public int extra;
		public long fileSize;
		public String filePath;
		public String md5;
		public String unzipPath;
		public String url;
		
		public String errorMsg;
		public int responseCode;

		public int tryCount;
		public long loadedSize;

		public int downloadPriority;
		public int zipPriority;
		
		public DownloadInfo(String url, String md5, long fileSize, String saveName, int downloadPriority, int zipPriority, int extraData) {
			this.url = url;
			this.md5 = md5;
			this.fileSize = fileSize;
			this.extra = extraData;

			this.downloadPriority = downloadPriority;
			this.zipPriority = zipPriority;

			// filePath is the final file that isDownloaded checks and the unzip stage reads.
			this.filePath = FileUtil.buildPath(url, saveName);
			File file = new File(this.filePath);
			String title = file.getName();
			this.unzipPath = FileUtil.getTempPath(this.filePath);
            // Reads unzipPath, not filePath, so bytes already written there count as loaded before
            // the task starts.
            initLoadedSize();
		}

        /**
         * Sets loadedSize to the length of the file at unzipPath, or to 0 when there is none.
         */
        public final void initLoadedSize(){
            File file = new File(this.unzipPath);
            if(file.exists()){
                SystemUtil.logDebug("initLoadedSize", "" + this.loadedSize);
                this.loadedSize = file.length();
            }else{
                SystemUtil.logDebug("initLoadedSize == 0", "" + this.loadedSize);
                this.loadedSize = 0;
            }
        }

		/**
		 * Leaves url, unzipPath, fileSize and downloadPriority at their defaults, so loadedSize
		 * stays 0 and only the zip-related fields are set.
		 */
		public DownloadInfo(String path, String md5, int priority, int extraData) {
			this.md5 = md5;
			this.extra = extraData;
			this.zipPriority = priority;

			this.filePath = path;
			File file = new File(this.filePath);
			String title = file.getName();
		}
	}

	/**
	 * Runs both DownloadTask and FileUnzipTask work, each wrapped in a TaskRunnable.
	 */
	public static ExecutorService downloadPool = Executors.newCachedThreadPool();
	/**
	 * One thread, so all listener callbacks run in submission order and never overlap each other.
	 */
	public static ExecutorService callbackPool = Executors.newSingleThreadExecutor();
	/**
	 * Built lazily by getInstance and dropped by clear, so the next getInstance builds a new
	 * manager.
	 */
	public static DownloadManager instance;
	/**
	 * Infos waiting for or in download; an entry stays here while its DownloadTask runs and leaves
	 * only on success or failure.
	 */
	public ArrayList<DownloadInfo> pendingTasks;
	public ArrayList<DownloadInfo> pendingZips;
	public ArrayList<DownloadInfo> unzippingTasks;
	public ArrayList<DownloadInfo> unzipFailedTasks;
	/**
	 * Keyed by URL, so a URL has at most one failed entry.
	 */
	public HashMap<String, DownloadInfo> failedTasks;
	/**
	 * Its size, compared with maxConcurrent, limits how many downloads startDownloadTasks starts.
	 */
	public ArrayList<DownloadTask> runningTasks;

	/**
	 * Denominator of download progress; baseSize is added to the numerator as bytes counted as
	 * done before this run.
	 */
	public long totalSize;
	public long baseSize;
	public String unzipDir;
	public int maxConcurrent = 5;
	public int lastErrorCode = -1;
	public String logTag = "f";
	public String cacheDir;
	public long downloadSpeed = 0;
	public long lastSpeedTime = 0;
	/**
	 * Bytes of downloads that have left pendingTasks, on success or failure; pending bytes are
	 * summed separately.
	 */
	public long completedBytes = 0;
	public long lastProgressTime = 0;
	/**
	 * Byte total at the last speed sample, used as the baseline for the next one.
	 */
	public long lastLoadedSize = 0;
	public long lastUnzipProgressTime = 0;
	/**
	 * Starts true; startDownloadFile and retryDownload clear it, and pauseDownload or clear set it
	 * again.
	 */
	public boolean paused = true;
	public boolean running = true;
	public Handler handler;
	public DownloadTaskListener downloadListener;
	public UnzipTaskListener unzipListener;
	/**
	 * MD5 of using_files when it was last parsed, so loadUsingFiles re-reads only after the file
	 * changes.
	 */
	public String lastUsingFilesContent = "";
	public Set<String> usingFiles = null;
	public boolean unzipWhileDownloading = false;

	/**
	 * Receives unzip outcomes: onAdded handles a failure, onStarted a success and onPaused
	 * progress.
	 */
	public final class UnzipTaskListener implements DownloadListener {
		// Enclosing manager, used by UnzipErrorTask to reach the handler
		final DownloadManager outer = DownloadManager.this;

		/**
		 * Moves the info from unzippingTasks to unzipFailedTasks and sends the error to the
		 * handler.
		 */
		@Override
		public final void onAdded(final BaseTask task_) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					DownloadInfo info = task_.info;
					String filePath = info.filePath;
					String msg = info.errorMsg;
					int code = info.responseCode;
					int scope = info.errorScope;
					SystemUtil.logDebug(logTag, "解压失败,path:" + filePath + ";msg:" + msg + ";responseCode:" + code);
					Message message = Message.obtain();
					message.what = 263168;
					message.arg1 = scope;
					Bundle bundle = new Bundle();
					bundle.putString("UNZIPERROR", msg);
					bundle.putString("ZIPFILEPATH", filePath);
					bundle.putString("DOWNLOADURL", info.url);
					unzippingTasks.remove(task_.info);
					unzipFailedTasks.add(task_.info);
					message.setData(bundle);
					handler.sendMessage(message);
					// The single unzip slot is now free, so try the next zip, then see whether
					// everything has ended.
					startUnzip();
					checkIdle();
				}
			});
		}

		@Override
		public final void onFinished(BaseTask task) {
			XDDownload.unziptStart(task.info.filePath);
		}

		/**
		 * Unzip success: clears the info from unzippingTasks without adding it anywhere else, then
		 * starts the next zip.
		 */
		@Override
		public final void onStarted(final BaseTask task_) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					Message message = Message.obtain();
					DownloadInfo info = task_.info;
					unzippingTasks.remove(info);
					message.what = 131584;
					Bundle bundle = new Bundle();
					bundle.putString("ZIPFILEPATH", info.filePath);
					bundle.putString("DOWNLOADURL", info.url);
					message.setData(bundle);
					handler.sendMessage(message);
					startUnzip();
					checkIdle();
				}
			});
		}

		/**
		 * Sends unzip progress at most about every 100 ms; progress is unzippedBytes/totalBytes,
		 * or 0 when totalBytes is 0, capped at 1.
		 */
		@Override
		public final void onPaused(final BaseTask task_) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					long cur = System.currentTimeMillis();
					long timeSpan = cur - lastUnzipProgressTime;
					float progress;
					FileUnzipTask task = (FileUnzipTask) task_;
					if (0 == task.totalBytes) {
						progress = 0;
					} else {
						progress = task.unzippedBytes * 1.0f / task.totalBytes;
						if (progress > 1) {
							progress = 1;
						}
					}

					long speed;
					if (timeSpan > 100 || 0 == progress || 100 == progress) {
						Message message = Message.obtain();
						message.what = 65792;
						DownloadInfo info = task.info;
						Bundle bundle = new Bundle();
						bundle.putString("ZIPFILEPATH", info.filePath);
						bundle.putString("DOWNLOADURL", info.url);
						if (0 != timeSpan) {
							// skippedBytes holds the byte count at the previous report, so this is
							// bytes per second since then, e.g. 300000 new bytes over 150 ms gives
							// 2000000.
							speed = (task.unzippedBytes - task.skippedBytes) * 1000 / timeSpan;
							task.skippedBytes = task.unzippedBytes;
							if (0 > speed) {
								speed = 0;
							}
						} else {
							speed = 0;
						}

						bundle.putLong("DOWNLOADSPEED", speed);
						bundle.putFloat("PROGRESS ", progress);
						message.setData(bundle);
						handler.sendMessage(message);
						lastUnzipProgressTime = cur;
					}
				}
			});
		}
	}

	/**
	 * Receives download outcomes: onAdded handles a failure, onStarted a success and onPaused
	 * progress; onDownloadDone reports the end of the whole batch.
	 */
	public final class DownloadTaskListener implements DownloadListener {
		/**
		 * Moves a failed download out of pendingTasks and runningTasks into failedTasks, sends an
		 * error message, refills free slots unless paused and checks for the end of the batch.
		 */
		@Override
		public final void onAdded(final BaseTask task_) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					Message message = Message.obtain();
					DownloadInfo info = task_.info;
					String errorMsg = String.format("errorMsg&:&%s|&$|errorScope&:&%d|&$|responseCode&:&%d|&$|downloadUrl&:&%s", info.errorMsg, info.errorScope,
							info.responseCode, info.url);
					int code = info.responseCode;
					int scope = info.errorScope;

					SystemUtil.logDebug(logTag, "下载失败,url:" + info.url + ";msg:" + errorMsg + ";responseCode:" + code);

					message.what = 4112;
					message.obj = errorMsg;
					message.arg1 = scope;
					message.arg2 = code;
					Bundle bundle = new Bundle();
					bundle.putString("DOWNLOADURL", info.url);
					bundle.putString("ZIPFILEPATH", "");
					message.setData(bundle);

					// The info leaves pendingTasks, whose loaded sizes onPaused sums, so its bytes
					// move into completedBytes and progress does not drop.
					completedBytes += info.loadedSize;
					pendingTasks.remove(info);
					SystemUtil.logDebug(logTag, "addFailureDownload");
					// An entry already stored for this URL is kept.
					if (!failedTasks.containsKey(info.url)) {
						failedTasks.put(info.url, info);
					}
					runningTasks.remove(task_);
					handler.sendMessage(message);

					if (!paused) {
						startDownloadTasks();
					}

					checkAllDone();
				}
			});
		}

		/**
		 * Not part of DownloadListener; it posts the batch-end message with errorMsg, which is
		 * null when reportFinish saw no failures.
		 */
		public final void onDownloadDone(final String errorMsg) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					SystemUtil.logDebug(logTag, "download done!");
					Message msg = Message.obtain();
					msg.what = 32896;
					msg.obj = errorMsg;
                    Bundle data=new Bundle();
                    data.putString("DOWNLOADURL", "");
                    data.putString("ZIPFILEPATH", "");
                    msg.setData(data);
					handler.sendMessage(msg);
				}
			});
		}

		/**
		 * Posts a message with empty URL and path and changes no state.
		 */
		@Override
		public final void onFinished(BaseTask task) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					Message message = Message.obtain();
					message.what = 16448;
					Bundle bundle = new Bundle();
					bundle.putString("DOWNLOADURL", "");
					bundle.putString("ZIPFILEPATH", "");
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		}

		/**
		 * Download success: frees the slot, refills it, checks for the end of the batch, then
		 * queues the file for unzipping.
		 */
		@Override
		public final void onStarted(final BaseTask task_) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					Message message = Message.obtain();
					DownloadInfo info = ((DownloadTask) task_).info;
					message.what = 1028;
					Bundle bundle = new Bundle();
					bundle.putString("DOWNLOADURL", info.url);
					bundle.putString("ZIPFILEPATH", info.filePath);
					message.setData(bundle);
					handler.sendMessage(message);
					completedBytes += info.loadedSize;
					pendingTasks.remove(info);
					runningTasks.remove(task_);
					if (!paused) {
						startDownloadTasks();
					}
					// checkAllDone may sleep 2 s on this callback thread before the zip below is
					// queued.
					checkAllDone();

					addZipInfo(info);
					startUnzip();
					checkIdle();
				}
			});
		}

		/**
		 * Overall download progress, throttled to about one message per 100 ms, with speed
		 * recalculated only every 2 s.
		 */
		@Override
		public final void onPaused(final BaseTask task_) {
			callbackPool.submit(new Runnable() {
				@Override
				public final void run() {
					long cur = System.currentTimeMillis();
					long timeSpan = cur - lastProgressTime;

					long loadSize = 0;
					for (DownloadInfo info : pendingTasks) {
						loadSize += info.loadedSize;
					}

					// e.g. totalSize 1000, baseSize 100, completedBytes 300 and 200 pending bytes
					// give 0.6.
					float progress = (loadSize + completedBytes + baseSize) * 1.0f / totalSize;
					if (progress > 1) {
						progress = 1;
					}

					long speed;
					if (timeSpan > 100 || 0 == progress || 100 == progress) {
						Message message = Message.obtain();
						DownloadInfo info = ((DownloadTask) task_).info;
						message.what = 514;
						Bundle bundle = new Bundle();
						bundle.putString("DOWNLOADURL", info.url);
						bundle.putString("ZIPFILEPATH", info.filePath);
						bundle.putFloat("PROGRESS ", progress);
						// Between 2 s samples, the message carries the last stored downloadSpeed.
						timeSpan = cur - lastSpeedTime;
						if (timeSpan > 2000) {
							loadSize = 0;
							for (DownloadInfo info_ : pendingTasks) {
								loadSize += info_.loadedSize;
							}
							loadSize += completedBytes;
							// Keeps the new sample at least one byte above the last, so the speed
							// below cannot go negative.
							if (loadSize < lastLoadedSize) {
								loadSize = lastLoadedSize + 1;
							}
							// Bytes per second, e.g. 500000 new bytes over 2500 ms gives 200000;
							// baseSize is not included here.
							speed = (loadSize - lastLoadedSize) * 1000 / timeSpan;
							if (0 > speed) {
								speed = 0;
							}
							lastLoadedSize = loadSize;
							downloadSpeed = speed;
							lastSpeedTime = cur;
						}
						bundle.putLong("DOWNLOADSPEED", downloadSpeed);
						message.setData(bundle);
						handler.sendMessage(message);
						lastProgressTime = cur;
					}
				}
			});
		}
	}

	public DownloadManager() {
		init();
	}

	/**
	 * Creates the manager on first use; init runs inside the constructor.
	 */
	public static DownloadManager getInstance() {
		if (null == instance) {
			instance = new DownloadManager();
		}

		return instance;
	}

	/**
	 * Re-queues a failed info; tryCount rises only when it really enters pendingTasks.
	 */
	public final void addReDownloadInfo(DownloadInfo info) {
		SystemUtil.logDebug(logTag, "addReDownloadInfo: " + info.url + ";try count:" + info.tryCount + ";loadedSize:" + info.loadedSize);
		if (addDownloadInfo(info)) {
			++info.tryCount;
			// Undoes the addition made when the download failed, because the info's bytes are now
			// summed from pendingTasks again.
			this.completedBytes -= info.loadedSize;
		}
	}

	/**
	 * Queues a file for unzipping unless the same filePath is already waiting or being unzipped.
	 */
	public final void addZipInfo(DownloadInfo info) {
		String path = info.filePath;
		boolean found = false;
		for (DownloadInfo info_ : pendingZips) {
			if (info_.filePath.equals(path)) {
				found = true;
				break;
			}
		}

		if (!found) {
			for (DownloadInfo info_ : unzippingTasks) {
				if (info_.filePath.equals(path)) {
					found = true;
					break;
				}
			}
		}

		if (!found) {
			SystemUtil.logDebug(logTag, "addZipInfo:" + info.filePath + " priority:" + info.zipPriority);
			pendingZips.add(info);
			// Collections.sort is stable, so zips with equal zipPriority keep the order they were
			// added in.
			Collections.sort(pendingZips, new PriorityComparator());
		}
	}

	/**
	 * Returns true only when the info was newly put in pendingTasks; a file already verified on
	 * disk goes to the zip queue and returns false.
	 */
	public final boolean addDownloadInfo(DownloadInfo info) {
		boolean added = false;
		// May delete a file on disk whose MD5 does not match.
		if (isDownloaded(info)) {
			addZipInfo(info);
		} else {
			boolean contain = false;
			for (DownloadInfo info_ : pendingTasks) {
				if (info_.url.equals(info.url)) {
					contain = true;
					break;
				}
			}

			if (!contain) {
				SystemUtil.logDebug(logTag, "addDownloadInfo:" + info.url + " priority:" + info.downloadPriority);
				pendingTasks.add(info);
				added = true;
			}
		}

		return added;
	}

	/**
	 * Does nothing while downloads are pending. Otherwise it re-queues retryable failures and
	 * restarts, or calls reportFinish when nothing is left to retry.
	 */
	public final void checkAllDone() {
		SystemUtil.logDebug(logTag, "CheckAllDownloadDone");
		if (pendingTasks.size() > 0) {
			return;
		} else {
			int prevFailedCount = failedTasks.size();
			if (prevFailedCount > 0) {
				SystemUtil.logDebug(logTag, "printFailureDownloadInfos");
				Collection<DownloadInfo> failedInfos = failedTasks.values();
				for (DownloadInfo info : failedInfos) {
					SystemUtil.logDebug(logTag, info.url + ";priority:" + info.downloadPriority);
				}

				Iterator<Map.Entry<String, DownloadInfo>> it = failedTasks.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, DownloadInfo> entry = it.next();
					DownloadInfo info = entry.getValue();
					// Retry only under 10 tries, without HTTP 404, and with errorScope other than
					// 7 or 10; all other failures stay in failedTasks.
					if (info.tryCount < 10 && 7 != info.errorScope && 404 != info.responseCode && 10 != info.errorScope) {
						addReDownloadInfo(info);
						it.remove();
					}
				}

				int failedCount = failedTasks.size();
				// No failure was retryable, so fall through to reportFinish with the failures
				// still listed.
				if (failedCount == prevFailedCount) {
				} else if (failedCount < prevFailedCount) {
					try {
						// Waits 2 s on the calling thread before restarting; from a listener
						// callback, that is the callbackPool thread.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (paused) {
					} else {
						startDownloadFile();
					}
					return;
				} else {
					return;
				}
			}
		}

		reportFinish();
	}

	/**
	 * When every queue is empty, posts the end of all work through UnzipErrorTask with the first
	 * unzip failure's message, or an empty message when none failed.
	 */
	public final void checkIdle() {
		if (0 == pendingZips.size() && 0 == unzippingTasks.size() && 0 == pendingTasks.size() && 0 == failedTasks.size()) {
			if (unzipFailedTasks.size() > 0) {
				DownloadInfo info = unzipFailedTasks.get(0);
				callbackPool.submit(new UnzipErrorTask(unzipListener, info.errorMsg));
			} else {
				callbackPool.submit(new UnzipErrorTask(unzipListener, ""));
			}
		}
	}

	/**
	 * Stops running tasks, empties every queue and counter and drops the singleton; runningTasks
	 * itself is not emptied here.
	 */
	public final void clear() {
		SystemUtil.logError(logTag, "clear!");
		this.pauseDownload();
		this.paused = true;
		this.completedBytes = 0;
		this.lastLoadedSize = 0;
		this.lastProgressTime = 0;
		this.downloadSpeed = 0;
		this.lastSpeedTime = 0;
		this.failedTasks.clear();

		this.failedTasks.clear();
		pendingTasks.clear();
		unzipFailedTasks.clear();
		pendingZips.clear();
		unzippingTasks.clear();
		instance = null;
	}

	/**
	 * True when filePath exists and md5 is empty or matches; a file whose MD5 differs is deleted,
	 * so it will be downloaded again.
	 */
	public final boolean isDownloaded(DownloadInfo info) {
		boolean isDownloaded = false;
		File file = new File(info.filePath);
		if (file.exists()) {
			if (StringUtil.isNullOrEmpty(info.md5) || FileUtil.computeMd5(file).equals(info.md5)) {
				isDownloaded = true;
			} else {
				file.delete();
			}
		}

		return isDownloaded;
	}

	/**
	 * Returns the trimmed lines of cacheDir/using_files as a set, or null when the file does not
	 * exist.
	 */
	public final Set<String> loadUsingFiles() {
		File file = new File(this.cacheDir, "using_files");

		if (file.exists()) {
			String md5 = FileUtil.computeMd5(new File(this.cacheDir, "using_files"));

			Set<String> set = this.usingFiles;
			// Parses the file again only when its MD5 differs from the last parsed one; otherwise
			// the cached set is reused.
			if (!this.lastUsingFilesContent.equals(md5)) {
				try {
					set = new HashSet<String>();
					FileReader fr = new FileReader(file);
					BufferedReader br = new BufferedReader(fr);
					String filePath = null;
					while ((filePath = br.readLine()) != null) {
						filePath = filePath.trim();
						if (!set.contains(filePath)) {
							set.add(filePath);
						}
					}

					br.close();

					fr.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The MD5 is recorded even when reading failed partway, so a partial set is kept
				// until the file changes.
				this.lastUsingFilesContent = md5;
			}

			this.usingFiles = set;
		} else {
			this.usingFiles = null;
		}

		return this.usingFiles;
	}

	/**
	 * Creates both listeners and all queues; failedTasks must exist before any other method runs.
	 */
	public final void init() {
		downloadListener = new DownloadTaskListener();
		unzipListener = new UnzipTaskListener();
		failedTasks = new HashMap<String, DownloadInfo>();
		pendingTasks = new ArrayList<DownloadInfo>();
		pendingZips = new ArrayList<DownloadInfo>();
		runningTasks = new ArrayList<DownloadTask>();
		unzippingTasks = new ArrayList<DownloadInfo>();
		unzipFailedTasks = new ArrayList<DownloadInfo>();
		completedBytes = 0;
		lastLoadedSize = 0;
		running = true;
		maxConcurrent = 5;
		KeyValueStore.getInstance().saveToFile();
	}

	/**
	 * Only flags each running task as stopped with errorMsg "user cancel!"; entries leave
	 * runningTasks through the listener callbacks.
	 */
	public final void pauseDownload() {
		this.paused = true;
		SystemUtil.logDebug(logTag, "pauseDownload!");
		if (0 == runningTasks.size())
			return;

		for (int i = 0; i < runningTasks.size(); ++i) {
		    DownloadTask downloadTask = runningTasks.get(i);
			SystemUtil.logDebug(downloadTask.tag, "task stop!" + downloadTask.info.url);
			downloadTask.info.errorMsg = "user cancel!";
			downloadTask.stopped = true;
		}
	}

	/**
	 * With failures, reports the first one that failedTasks.values() returns, which a HashMap does
	 * not order; otherwise sends full progress and then a null-message batch end.
	 */
	public final void reportFinish() {
		SystemUtil.logDebug(logTag, "AllDownloadDone");
		if (failedTasks.size() > 0) {
			Collection<DownloadInfo> failedInfos = failedTasks.values();
			for (DownloadInfo info : failedInfos) {
				String errorMsg = String.format(
						"errorMsg&:&%s|&$|errorScope&:&%d|&$|responseCode&:&%d|&$|downloadUrl&:&%s", info.errorMsg, info.errorScope, info.responseCode, info.url);
				this.downloadListener.onDownloadDone(errorMsg);
				break;
			}
		} else {
			Message message = Message.obtain();
			message.what = 514;
			Bundle bundle = new Bundle();
			bundle.putString("DOWNLOADURL", "");
			bundle.putFloat("PROGRESS ", 100);
			bundle.putLong("DOWNLOADSPEED", 0);
			bundle.putString("ZIPFILEPATH", "");
			message.setData(bundle);
			this.handler.sendMessage(message);
			this.downloadListener.onDownloadDone(null);
		}
	}

	/**
	 * Resets tryCount before re-queueing, so every failed URL gets a fresh run of up to 10
	 * automatic retries.
	 */
	public final void retryDownload() {
		SystemUtil.logDebug(logTag, "retryDownload!");
		this.paused = false;
		for (DownloadInfo info : failedTasks.values()) {
			info.tryCount = 0;
			addReDownloadInfo(info);
		}

		// Also drops entries that addDownloadInfo did not put back in pendingTasks.
		failedTasks.clear();

		startDownloadFile();
	}

	/**
	 * Clears paused, starts any ready zip, then sorts pendingTasks and fills the download slots.
	 */
	public final void startDownloadFile() {
		this.paused = false;
		SystemUtil.logDebug(logTag, "startDownloadFile:");
		startUnzip();

		if (0 == this.pendingTasks.size()) {
			// With nothing pending, the batch end is reported at once with an empty message.
			this.downloadListener.onDownloadDone("");
		} else {
			Collections.sort(this.pendingTasks, new DownloadInfoComparator());
			this.startDownloadTasks();
		}
	}

	/**
	 * Starts the first zip in pendingZips unless a waiting, failed or unzip-failed task has a
	 * lower zipPriority value.
	 */
	public final void startUnzip() {
		SystemUtil.logDebug(logTag, "printToDownloadInfos");
		for (DownloadInfo info : pendingTasks) {
			SystemUtil.logDebug(logTag, info.url + ";priority:" + info.downloadPriority);
		}

		SystemUtil.logDebug(logTag, "printZipFileList");
		for (DownloadInfo info : pendingZips) {
			SystemUtil.logDebug(logTag, info.filePath + ";priority:" + info.zipPriority);
		}

		// The loop body runs at most once per call, since adding to unzippingTasks makes the size
		// test false.
		int taskIndex = 0;
		// One zip at a time; unless unzipWhileDownloading is set, only once no download is pending or failed
		while (running && (unzipWhileDownloading
				? 1 > unzippingTasks.size() && pendingZips.size() > 0
				: 1 > unzippingTasks.size() && pendingZips.size() > 0 && 0 == this.pendingTasks.size() && 0 == this.failedTasks.size())) {
			DownloadInfo info = pendingZips.get(taskIndex++);

			// Stop as soon as any waiting task has a lower zip priority value
			int info_level = info.zipPriority;
			// e.g. the head zip has priority 2 and a pending download has zipPriority 1: it
			// returns and waits for that lower value first.
			for (DownloadInfo ZipLevelInfo : pendingTasks) {
				if (ZipLevelInfo.zipPriority < info_level) {
					return;
				}
			}

			Collection<DownloadInfo> failedInfos = failedTasks.values();
			for (DownloadInfo ZipLevelInfo : failedInfos) {
				if (ZipLevelInfo.zipPriority < info_level) {
					return;
				}
			}

			for (DownloadInfo ZipLevelInfo : unzipFailedTasks) {
				if (ZipLevelInfo.zipPriority < info_level) {
					return;
				}
			}

			unzippingTasks.add(info);
			pendingZips.remove(info);
			FileUnzipTask unzipTask = new FileUnzipTask(info, unzipDir, unzipListener);
			++unzipTask.submitCount;
			downloadPool.submit(new TaskRunnable(unzipTask));
			SystemUtil.logDebug(logTag, "startUnzip:" + info.url);
		}
	}

	/**
	 * Walks pendingTasks in order, starting tasks until runningTasks reaches maxConcurrent or the
	 * list ends.
	 */
	public final void startDownloadTasks() {
		int taskCount = maxConcurrent;
		int index = 0;
		for (; taskCount > runningTasks.size();) {
			DownloadInfo nextTask = null;
			if (index < pendingTasks.size())
				nextTask = this.pendingTasks.get(index);
			else
				break;
			++index;

			boolean downloadAccessed = true;
			// Running tasks stay in pendingTasks, so they are skipped by URL; e.g. with 5 slots
			// and entries 0 and 1 running, entries 2 to 4 are started.
			for (DownloadTask task : runningTasks) {
				if (task.info.url.equals(nextTask.url)) {
					downloadAccessed = false;
					break;
				}
			}
			if (downloadAccessed) {
				DownloadTask downloadTask = new DownloadTask(nextTask, this.downloadListener);
				runningTasks.add(downloadTask);
				++downloadTask.submitCount;
				downloadPool.submit(new TaskRunnable(downloadTask));
			} else {
				SystemUtil.logDebug(logTag, nextTask.url + " is downloading!");
			}
		}
	}
}

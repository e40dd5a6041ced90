/*
 * Runs at most one download or unzip task at a time and turns each task's callbacks into Android
 * Messages for the Handler given to setMsgHandler. startDownloadFile creates a DownloadTask wired
 * to downloadHander, and startUnzip creates an UnzipTask wired to unzipHandler; their callbacks
 * come back through handleDownloadProgress, handleUnzipProgress and handleDownloadComplete. Both
 * start methods stop and replace the shared currentTask, and both progress paths share the
 * lastTime throttle. setMsgHandler has to be called before any task reports, and the directory
 * setters before tasks start.
 */
package com.zenlelix.Download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.FileUtil;
import app.util.StringUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager {
    /**
     * Executors.newSingleThreadExecutor runs submitted work one job at a time in submission order,
     * and being static it is shared by every instance.
     */
    public static ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private static DownloadTaskManager instance;
    private String TAG = getClass().getSimpleName();
    private String downloadDirPath;
    private String unzipDirPath;
    /**
     * URLs of the current batch; its size is the batch total in getTaskTaskPercent, and while
     * non-empty it makes nextDownload report all done.
     */
    private HashMap<String, String> dictionary;
    private ArrayDeque<AsyncTask> queue;
    /**
     * Holds either a download or an unzip task; startDownloadFile and startUnzip stop it before
     * replacing it.
     */
    private AsyncTask currentTask;
    private UnzipTask unzipTask;
    private DownloadHander downloadHander;
    private UnzipHandler unzipHandler;
    private boolean stopFlag = false;
    private boolean enableMultThread; // 是否支持多线程下载
    /**
     * Time of the last progress message, shared by download and unzip progress so both follow one
     * 100 ms throttle.
     */
    private long lastTime = 0;
    private long lastSpeed = 0, lastSpeedTime = 0;

    /**
     * Every send dereferences this, so reporting before setMsgHandler throws NullPointerException.
     */
    private Handler handler;

    private DownloadTaskManager() {
        init();
    }

    /**
     * Creates the instance lazily; after clear() sets it to null, the next call builds a fresh
     * manager with empty state.
     */
    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    private void init() {
        Log.d(TAG, "init");
        this.dictionary = new HashMap<String, String>();
        this.queue = new ArrayDeque<AsyncTask>();
        this.downloadHander = new DownloadHander();
        this.unzipHandler = new UnzipHandler();
        stopFlag = false;
    }

    /**
     * 开启多线程下载
     */
    private void enableMultThreadDownload(boolean flag) {
        this.enableMultThread = flag;
    }

    public void setDownloadDirPath(String downloadDirPath) {
        this.downloadDirPath = downloadDirPath;
        initDownloadDirPath();
    }

    public void setUnzipDirPath(String unzipDirPath) {
        this.unzipDirPath = unzipDirPath;
    }

    private void initDownloadDirPath() {
        File dirFile = new File(downloadDirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * If a matching file is already on disk, the new task is reported complete at once and never
     * started.
     */
    public void startDownloadFile(String url, String md5, String fileName) {
        Log.e(TAG, "url:" + url + " addDownloadFile!");
        if (currentTask != null) {
            currentTask.stop();
        }
        currentTask = new DownloadTask(url, md5, downloadDirPath, fileName, downloadHander);
        if (hasDownloaded(url, md5, fileName)) {
            handleDownloadComplete(currentTask);
        } else {
            currentTask.start();
        }
    }

    /**
     * With an empty queue or after clear(), it starts nothing and sends the all-done message only
     * if the batch has any URL.
     */
    public void nextDownload() {
        if (queue.isEmpty() || stopFlag) {
            Log.e(TAG, "startDownload: queue is Empty!");
            if (dictionary.size() > 0) {
                downloadTaskAllDone();
            }
            return;
        }
        currentTask = queue.pollFirst();
        currentTask.start();
    }

    public void startDownload() {
        nextDownload();
    }

    public void stopDownload() {
        if (currentTask == null) return;
        currentTask.stop();
        currentTask = null;
        Log.e(TAG, "stopDownload!");
    }

    public void resumeDownload() {
        Log.e(TAG, "resumeDownload!");
        if (currentTask == null) return;
        // Restarts at retry counts 0, 1 and 2; at 3 or more the task is stopped and dropped.
        if (currentTask.getRetryCount() < 3) {
            currentTask.start();
        } else {
            stopDownload();
        }
    }

    /**
     * The stop flag stays set on this object, so a kept reference can no longer start queued work
     * even though getInstance hands out a new manager.
     */
    public void clear() {
        stopFlag = true;
        if (currentTask != null) {
            currentTask.stop();
            currentTask = null;
        }
        dictionary.clear();
        queue.clear();
        instance = null;
        Log.e(TAG, "clear!");
    }

    private boolean isDownloading(String url) {
        boolean flag = dictionary.containsKey(url);
        Log.e(TAG, "url:" + url + " isDownloading:" + flag);
        return flag;
    }

    /**
     * Counts as finished every URL no longer queued: 5 URLs with 2 still queued gives "3/5".
     */
    public String getTaskTaskPercent() {
        return String.format("%s/%s", (dictionary.size() - queue.size()), dictionary.size());
    }

    /**
     * The path comes from FileUtil.buildPath on the URL and download dir. With an empty md5,
     * existence alone counts; otherwise a checksum mismatch deletes the file, so it is fetched
     * again.
     */
    private boolean hasDownloaded(String url, String md5, String fileName) {
        String fileFullName = FileUtil.buildPath(url, downloadDirPath);
        File file = new File(fileFullName);
        if (!file.exists()) {
            return false;
        } else {
            if (!StringUtil.isNullOrEmpty(md5)) {
                String fileMd5 = FileUtil.computeMd5(file);
                if (!fileMd5.equals(md5)) {
                    file.delete();
                    return false;
                }
            }
            return true;
        }
    }

    public void setMsgHandler(Handler handler){
        this.handler=handler;
    }
    private void downloadTaskAllDone() {
        Log.d(TAG, "downloadTaskAllDone");
        Message message = Message.obtain();
        message.what = 32896; // 全部下载完成
        handler.sendMessage(message);
    }

    private void startUnzip(DownloadTask task) {
        String filePath = task.getDownloadFilePath();
        startUnzip(filePath);
    }

    public void startUnzip(String filePath) {
        if (currentTask != null) {
            currentTask.stop();
        }
        currentTask = new UnzipTask(filePath, unzipDirPath, unzipHandler);
        currentTask.start();
    }

    /**
     * Sends at most one message per 100 ms. The speed is recomputed only after more than 2000 ms,
     * so messages in between repeat lastSpeed. On the first call lastSpeedTime is 0, so the speed
     * is computed at once.
     */
    private void handleDownloadProgress(DownloadTask task) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime > 100) {
            Message msg = Message.obtain();
            msg.what = 514; // 下载中
            msg.arg1 = task.getPercent();
            long nowSpeedTime = nowTime - lastSpeedTime;
            if (nowSpeedTime > 2000) {
                lastSpeed = task.getProcessSpeed(nowSpeedTime);
                lastSpeedTime = nowTime;
            }
            msg.obj = lastSpeed;
            handler.sendMessage(msg);
            lastTime = nowTime;
        }
    }

    /**
     * Unlike downloads, the speed is computed on every message, over the time since the previous
     * message.
     */
    private void handleUnzipProgress(UnzipTask task) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastTime;
        if (duration > 100) {
            Message msg = Message.obtain();
            msg.what = 65792; // 解压中
            msg.arg1 = task.getPercent();
            long speed = task.getProcessSpeed(duration);
            msg.obj = speed;
            handler.sendMessage(msg);
            lastTime = nowTime;
        }
    }

    /**
     * Only a DownloadTask may be passed, or the cast throws; obj carries the saved file path.
     */
    private void handleDownloadComplete(AsyncTask task) {
        Message msg = Message.obtain();
        msg.what = 1028; // 下载完成
        DownloadTask downloadTask = (DownloadTask) task;
        msg.obj=downloadTask.getDownloadFilePath();
        handler.sendMessage(msg);
    }

    /**
     * For failure, obj holds the error text and arg1 the code; start and completion send only
     * their what code.
     */
    class UnzipHandler implements ProcessHandler {
        @Override
        public void failure(AsyncTask task, int errorCode, String errorMsg, int retryCount) {
            Log.d(TAG, "解压失败:" + errorMsg + ";responseCode:" + retryCount);

            Message msg = Message.obtain();
            msg.what = 263168; // 解压失败
            msg.obj = errorMsg;
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }

        @Override
        public void progress(AsyncTask task) {
            handleUnzipProgress((UnzipTask) task);
        }

        @Override
        public void complete(AsyncTask task) {
            Message msg = Message.obtain();
            msg.what = 131584; // 解压完成
            handler.sendMessage(msg);
        }

        @Override
        public void handleStart(AsyncTask task) {
            Message msg = Message.obtain();
            msg.what = 526336; // 开始解压
            handler.sendMessage(msg);
        }
    }

    /**
     * Progress and completion use the same helpers as the already-downloaded path in
     * startDownloadFile, so both send identical messages.
     */
    class DownloadHander implements ProcessHandler {
        @Override
        public void failure(AsyncTask task, int errorCode, String errorMsg, int responseCode) {
            Message msg1 = Message.obtain();
            msg1.what = 4112; // 下载失败
            msg1.obj = errorMsg;
            msg1.arg1 = errorCode;
            msg1.arg2 = responseCode;
            handler.sendMessage(msg1);

            Log.d(TAG, "下载失败:" + errorMsg + ";responseCode:" + responseCode);
        }

        @Override
        public void complete(AsyncTask task) {
            handleDownloadComplete(task);
        }

        @Override
        public void progress(AsyncTask task) {
            handleDownloadProgress((DownloadTask) task);
        }

        @Override
        public void handleStart(AsyncTask task) {
            Message msg = Message.obtain();
            msg.what = 16448; // 开始下载
            handler.sendMessage(msg);
        }
    }
}

/*
 * Runs downloads and unzips through the shared DownloadTaskManager and reports their progress both
 * to handler callbacks and to one foreground notification. Clients bind through LocalBinder, set
 * the download and unzip handlers, call initDownload to give the manager its directories and the
 * UI handler, then call startDownload or startUnzip for each item. The manager sends coded
 * messages to DownloadHanderUI, which calls the notify methods on its thread. Those methods
 * forward to the handlers and update the shared builder. A null builder means the notification is
 * not started or the service is unbinding, and then only the handler callbacks run.
 */
package com.zenlelix.RODevelop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zenlelix.Download.DownloadHandlerForCSharp;
import com.zenlelix.Download.DownloadTaskManager;
import com.zenlelix.Download.UnzipHandlerForCSharp;
import app.util.SystemUtil;
import app.util.StringUtil;

public class DownloadService extends Service {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Returned from every onBind, so all clients reach the same service instance.
     */
    private final IBinder binder = new LocalBinder();
    private UnzipHandlerForCSharp unzipHandler;
    private DownloadHandlerForCSharp downloadHandler;
    /**
     * Singleton taken in onCreate and cleared in onDestroy.
     */
    DownloadTaskManager downloadTaskManager;
    /**
     * Created once by initNotification. Setting it back to null stops all later notification
     * updates but not the handler callbacks.
     */
    private Notification.Builder builder;
    private NotificationManager ntfMgr;
    /**
     * Created with no looper argument in onCreate, so it runs on the service's main thread. Both
     * manager messages and delayed starts run there.
     */
    private DownloadHanderUI handler;

    /**
     * Total shown after the slash in the notification text. When currentUnzipIndex reaches it, the
     * unzip that just completed counts as the last one.
     */
    private int totalDownloadCount = 0;
    private int currentDownloadIndex = 0;

    /**
     * Read by the startNtfLoop thread on every pass. Unbind, destroy or setStopService set it, and
     * it is never reset to false.
     */
    private boolean stopService = false;
    private boolean allDownloadDone = false;

    private String downloadingTip;
    private String unzipingTip;
    private String allDone;

    private String downloadDone;
    private String downloadFailure;

    private String unzipDone;
    private String unzipFailure;

    private int currentUnzipIndex = 0;

    /**
     * arg1 carries the percent on the progress codes 514 (download) and 65792 (unzip). obj must
     * then be a boxed Long size, or the cast throws. The result codes 1028 and 4112 carry the file
     * name in obj, and 4112 adds an error code in arg1 and an index in arg2. Both handlers must be
     * set before their messages arrive, because they are called without null checks.
     */
    class DownloadHanderUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1028:
                    notifyDownloadComplete((String) msg.obj);
                    break;
                case 4112:
                    notifyDownloadFailure(msg.arg1, (String) msg.obj, msg.arg2);
                    break;
                case 514:
                    notifyDownloadProgress(msg.arg1, (long) msg.obj, true);
                    break;
                // Both start codes build the notification, which initNotification does only once.
                case 16448:
                    downloadHandler.handleStart();
                    notifyDownloadStart();
                    break;
                case 526336:
                    unzipHandler.handleStart();
                    notifyDownloadStart();
                    break;
                case 32896:
                    notifyDownloadAllDonw();
                    break;
                case 65792:
                    notifyDownloadProgress(msg.arg1, (long) msg.obj, false);
                    break;
                case 131584:
                    notifyUnzipComplete();
                    break;
                case 263168:
                    notifyUnzipFailure((String) msg.obj, msg.arg1);
                    break;
            }
        }

    }

    /**
     * getService has package access, so only classes in this package can get the service object
     * from the binder.
     */
    public class LocalBinder extends Binder {
        DownloadService getService() {
            // Return this service so clients can call public methods
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return binder;
    }

    public void setUnzipHandler(UnzipHandlerForCSharp unzipHandler) {
        this.unzipHandler = unzipHandler;
    }

    public void setDownloadHandler(DownloadHandlerForCSharp downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    /**
     * This override runs when this service, acting as a Context, unbinds from another service.
     * Clients unbinding from this service reach onUnbind instead.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        stopService = true;
        builder = null;
        Log.d(TAG, "unbindService()");
    }

    /**
     * Called once the last client has unbound. It ends the notification loop and drops the
     * builder, so queued messages after this reach only the handlers.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        stopService = true;
        builder = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
        init();
        setAllDownloadDone(false);
    }

    private void init() {
        initHandler();
        initDownloadEvn();
        initTipText();
    }

    public boolean isAllDownloadDone() {
        return allDownloadDone;
    }

    public void setAllDownloadDone(boolean allDownloadDone) {
        this.allDownloadDone = allDownloadDone;
    }

    /**
     * Looks up each text by resource name at runtime and caches it, so the notify methods read
     * fields instead of resources.
     */
    private void initTipText() {
        int downloadingIdRid = SystemUtil.getIdentifier(getBaseContext(), "downloading_tip", "string");
        downloadingTip = DownloadService.this.getResources().getString(downloadingIdRid);
        int unzipingAppRid = SystemUtil.getIdentifier(getBaseContext(), "unziping_tip", "string");
        unzipingTip = DownloadService.this.getResources().getString(unzipingAppRid);
        int allDownloadId = SystemUtil.getIdentifier(getBaseContext(), "all_done_tip", "string");
        allDone = DownloadService.this.getResources().getString(allDownloadId);

        downloadDone = DownloadService.this.getResources().getString(
                SystemUtil.getIdentifier(getBaseContext(), "download_done", "string"));
        downloadFailure = DownloadService.this.getResources().getString(
                SystemUtil.getIdentifier(getBaseContext(), "download_failure", "string"));

        unzipDone = DownloadService.this.getResources().getString(
                SystemUtil.getIdentifier(getBaseContext(), "unzip_done", "string"));
        unzipFailure = DownloadService.this.getResources().getString(
                SystemUtil.getIdentifier(getBaseContext(), "unzip_failure", "string"));
    }

    private void initDownloadEvn() {
        downloadTaskManager = DownloadTaskManager.getInstance();
    }

    private void initHandler() {
        handler = new DownloadHanderUI();
    }

    /**
     * Setting stopService lets the loop thread exit after its current five-second sleep.
     * stopForeground(true) also removes the notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        builder = null;
        stopService = true;
        stopForeground(true);
        Log.d(TAG, "onDestroy()");
        downloadTaskManager.clear();
    }

    /**
     * Must be called before startDownload or startUnzip. The manager needs the directories and the
     * handler that receives its messages. downloadCount sets the total used in the progress text
     * and in the last-unzip check.
     */
    public void initDownload(String downloadDirPath, String unzipDirPath, int downloadCount) {
        downloadTaskManager.setDownloadDirPath(downloadDirPath);
        downloadTaskManager.setUnzipDirPath(unzipDirPath);
        downloadTaskManager.setMsgHandler(handler);
        this.totalDownloadCount = downloadCount;
    }

    /**
     * delayTime is in milliseconds. At 0 the download starts on the caller's thread. Any other
     * value posts the start to the handler's thread after that delay. The index is recorded at
     * once, even when the start is delayed.
     */
    public void startDownload(final String downloadUrl, final String md5Code, final String extraInfo,
                              final int downloadIndex, final int delayTime) {
        if (delayTime == 0) {
            downloadTaskManager.startDownloadFile(downloadUrl, md5Code, extraInfo);
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    downloadTaskManager.startDownloadFile(downloadUrl, md5Code, extraInfo);
                }
            }, delayTime);
        }
        currentDownloadIndex = downloadIndex;
    }

    /**
     * Resets the done flag, so isAllDownloadDone stays false until an all-done message arrives or
     * the last unzip completes with a notification present.
     */
    public void startUnzip(String zipFilePath, int currentIndex) {
        downloadTaskManager.startUnzip(zipFilePath);
        currentUnzipIndex = currentIndex;
        setAllDownloadDone(false);
    }

    /**
     * Builds the notification only while builder is null. Every later notify call reuses id 2056,
     * so each update replaces this same foreground notification.
     */
    private void initNotification() {
        if (builder != null) {
            return;
        }
        builder = new Notification.Builder(getApplicationContext());
        //PendingIntent
        Class<?> iD = UnitySavePicActivity.class;
        // The tap target is the class named by the ntf_activity string. If the lookup or
        // Class.forName throws anything, UnitySavePicActivity is used instead.
        try {
            int ntfActivityClassId = SystemUtil.getIdentifier(
                    this, "ntf_activity", "string");

            String intentName = getResources().getString(
                    ntfActivityClassId);
            iD = Class.forName(intentName);
        } catch (Exception ex) {
            Log.d(TAG, "No ntf_activity Class Name");
        }
        Intent notificationIntent = new Intent(this, iD);
        notificationIntent.putExtra("INTENTFROMNTF", 8224);
        notificationIntent.setAction("act");
        // Newer Android releases require PendingIntent flags to state mutability, and
        // FLAG_IMMUTABLE meets that.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        //intent
        builder.setContentIntent(contentIntent);
        //icon
        builder.setSmallIcon(SystemUtil.getIdentifier(getBaseContext(), "app_s_icon", "drawable"));

        //标题
        int id = SystemUtil.getIdentifier(getBaseContext(), "app_name", "string");
        String appName = DownloadService.this.getResources().getString(id);
        builder.setContentTitle(appName);
        builder.setContentText("loading...");
        builder.setTicker("download");
        // From API 26 on, the notification needs a channel, made here at low importance with no
        // sound, vibration or lights. Older releases use low priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getResources().getString(
                    SystemUtil.getIdentifier(this, "chanelID", "string"));
            String chanelDesc = getResources().getString(
                    SystemUtil.getIdentifier(this, "chanelDesc", "string"));
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, chanelDesc, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null); //no sound
            ntfMgr = getSystemService(NotificationManager.class);
            ntfMgr.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        } else {
            ntfMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        builder.setSound(null); //no sound
        builder.setVibrate(null);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        Notification ntf = builder.build();
        ntf.sound = null; // no sound
        // The bar is set after build, so the first notification shown has no progress bar. Only
        // later builds from the notify methods include it.
        builder.setProgress(100, 0, false);
        startForeground(2056, ntf);
    }

    /**
     * Returns before calling the handlers when builder is null, so progress callbacks stop after
     * unbind while completion and failure callbacks still fire.
     */
    private void notifyDownloadProgress(int progress, long totalSize, boolean isDownload) {
        if (builder == null) {
            return;
        }
        builder.setProgress(100, progress, false);
        String humanreadableSize = StringUtil.humanReadableByteCount(totalSize);
        String tipString;
        int currentIndex = 0;
        if (isDownload) {
            tipString = downloadingTip;
            downloadHandler.progress(progress, humanreadableSize);
            currentIndex = currentDownloadIndex;
        } else {
            tipString = unzipingTip;
            unzipHandler.progress(progress);
            currentIndex = currentUnzipIndex;
        }
        // For example, with progress 42, currentDownloadIndex 3 and totalDownloadCount 10, the
        // text is downloadingTip, then the size text, then "(3/10)", over a bar at 42 of 100.
        builder.setContentText(String.format("%s %s(%s/%s)", tipString, humanreadableSize,
                "" + currentIndex, "" + totalDownloadCount));
        ntfMgr.notify(2056, builder.build());
    }

    /**
     * The handler is told before the builder check, so callers see completion even without a
     * notification.
     */
    private void notifyDownloadComplete(String fileName) {
        Log.d(TAG, "notifyDownloadComplete");
        downloadHandler.complete(fileName);
        if (builder == null) {
            return;
        }
        builder.setProgress(100, 100, false);
        builder.setContentText(downloadDone);
        ntfMgr.notify(2056, builder.build());
    }

    private void notifyDownloadFailure(int erroCode, String fileName, int downloadIndex) {
        Log.d(TAG, "notifyDownloadFailure");
        downloadHandler.failure(erroCode, fileName, downloadIndex);
        if (builder == null) {
            return;
        }
        builder.setContentText(downloadFailure);
        ntfMgr.notify(2056, builder.build());
    }

    private void notifyDownloadStart() {
        initNotification();
    }

    /**
     * With totalDownloadCount 5, completing unzip index 5 shows the all-done state and starts the
     * repeat loop. Index 3 shows unzipDone on a full bar. With no builder, only the handler is
     * called, and allDownloadDone is not set.
     */
    private void notifyUnzipComplete() {
        Log.d(TAG, "notifyUnzipComplete");
        unzipHandler.complete();
        if (builder == null) {
            return;
        }
        if (currentUnzipIndex == totalDownloadCount) {
            notifyDownloadAllDonw();
            startNtfLoop();
        } else {
            builder.setProgress(100, 100, false);
            builder.setContentText(unzipDone);
            ntfMgr.notify(2056, builder.build());
        }
    }

    private void notifyUnzipFailure(String file, int errorCode) {
        Log.d(TAG, "notifyUnzipFailure");
        unzipHandler.failure(file, errorCode);
        if (builder == null) {
            return;
        }
        builder.setContentText(unzipFailure);
        ntfMgr.notify(2056, builder.build());
    }

    private void notifyDownloadAllDonw() {
        Log.d(TAG, "notifyDownloadAllDonw");
        // Sets the flag before the builder check, so isAllDownloadDone is correct even without a
        // notification.
        setAllDownloadDone(true);
        if (builder == null) {
            return;
        }
        // A maximum of 0 removes the progress bar, and the system done icon replaces the app icon.
        builder.setProgress(0, 0, false);
        builder.setContentText(allDone);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        ntfMgr.notify(2056, builder.build());
    }

    /**
     * Re-posts the all-done notification every 5 seconds until the service is stopped.
     */
    private void startNtfLoop() {
        Log.d(TAG, "startNtfLoop!" + stopService);
        if (stopService) {
            return;
        }
        // Each call starts a new thread. The thread sleeps, then posts the update to the handler
        // so the builder is only touched on the handler's thread. An interrupt is logged and the
        // loop continues, and after stopService is set at most one more update is posted.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!stopService) {
                    try {
                        Log.d(TAG, "startNtfLoop!" + stopService);
                        Thread.sleep(1000 * 5);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                notifyDownloadAllDonw();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sets stopService to true, ending any notification loop after its current sleep.
     */
    public void setStopService(boolean stop) {
        Log.d(TAG, "setStopService");
        stopService = true;
    }


}

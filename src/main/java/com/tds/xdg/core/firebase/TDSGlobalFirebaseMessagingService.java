/*
 * Receives Firebase push messages and posts each one as a system notification. onMessageReceived
 * keeps the message's URL only when the message names no user or names the current user. It then
 * stops if TDSGlobalSDK reports pushes disabled for the current user. notify1 builds the tap
 * intent, the channel and the notification, and getIconResource picks the icon. A static counter
 * gives every notification its own id and PendingIntent request code, so earlier notifications
 * stay visible.
 */
package com.tds.xdg.core.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.firebase.view.NotificationActivity;

public class TDSGlobalFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "TDSGlobalFirebaseMessagingService";
    boolean isForeground = false;
    /**
     * Every notification uses this channel id and name; on Android O and later the channel is
     * created with them on each message.
     */
    String channelId = "txwy_channel";
    String channelName = "TXWY";

    @Override
    public void onCreate() {
        super.onCreate();
        TDSLogger.i(" 推送服务：" + "MyFirebaseMessagingService" + " onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null) {
            TDSLogger.i("接收到推送消息--remoteMessage is null !");
            return;
        }

        // SP is initialized from the application context only while SP.inited() reports false, so
        // later messages skip the call.
        if (!SP.inited()) {
            SP.initialize(getApplicationContext());
        }

        //以下为发通知栏通知的地方
        String openUrl = "";
        // openUrl stays empty unless the data carries a non-empty xdg_notify_url; Map.get returns
        // null for a missing key, and TextUtils.isEmpty treats null as empty.
        if (null != remoteMessage.getData()) {
            TDSLogger.i("remoteMessage.getData():" + remoteMessage.getData().toString());


            openUrl = remoteMessage.getData().get("xdg_notify_url");
            //用户校验
            if (!TextUtils.isEmpty(openUrl)) {
                String uid = remoteMessage.getData().get("xdg_uid");
                String currentUid = "";
                // Any exception while reading the user leaves currentUid empty, so a message that
                // names a uid then loses its URL.
                try {
                    currentUid = String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId());
                } catch (Exception e) {
                    TDSLogger.i(e.getMessage());
                }
                // For example, xdg_uid "42" with current user 7 clears the URL, but the
                // notification is still posted and opens the launcher instead.
                if (!(uid == null || TextUtils.equals(uid, currentUid))) {
                    //如果推送没有配置uid,或者推送配置uid和当前登录用户匹配，则提示，否则不提示
                    openUrl = "";
                }
            } else {
                openUrl = "";
            }
        }
        TDSLogger.i("openUrl: " + openUrl);

        isForeground = true;

        //判断是否显示推送
        boolean enable = TDSGlobalSDK.isCurrentUserPushServiceEnable();
        TDSLogger.i("是否显示推送：" + enable);
        if (!enable) return;

        //放到通知栏
        String title = "";
        String body = "";
        // Data-only messages have no notification part, so their title and body stay empty
        // strings.
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        notify1(title, body, openUrl);
    }

    private static int notificationId;

    public void notify1(String title, String body, String openUrl) {


        TDSLogger.i("---notify---title: " + title);
        TDSLogger.i("---notify---body: " + body);

        PackageManager pm = getPackageManager();
        Intent notificationIntent;
        // Without a URL a tap relaunches the app through its launcher intent; with one it opens
        // NotificationActivity, passing the URL in the "url" extra.
        if (TextUtils.isEmpty(openUrl)) {
            TDSLogger.i("---notify---openUrl is empty");
            notificationIntent = pm.getLaunchIntentForPackage(getPackageName());
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            TDSLogger.i("---notify---openUrl not empty");
            notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.putExtra("url", openUrl);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (notificationIntent == null) {
            return;
        }

        NotificationManager mNotificationManager = null;


        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The request code is notificationId, so each notification gets its own PendingIntent.
        // With a shared code, UPDATE_CURRENT would overwrite the extras of an earlier, still
        // visible notification. FLAG_IMMUTABLE exists only from API 23, hence the version check.
        int pendingFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pintent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, pendingFlags);


        // 在Android-O上，使用通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");

            // Creating a channel that already exists keeps the settings the user changed, so
            // repeating this on every message does not reset them.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true); // 设置提示灯
            notificationChannel.setLightColor(Color.RED); // 设置提示灯颜色
            notificationChannel.setShowBadge(true); // 显示logo
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            //设置震动方式
            long [] vibrattionValue = {100, 200, 300, 400, 500, 600};
            // Android reads the pattern as alternating off and on times in milliseconds: wait 100,
            // vibrate 200, wait 300, and so on.
            notificationChannel.setVibrationPattern(vibrattionValue);
            //忽略免打扰模式
            notificationChannel.setBypassDnd(true);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }




        int iconRes = getIconResource(pm,notificationIntent);
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), iconRes);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
           builder.setSmallIcon(iconRes)
                .setLargeIcon(bmp)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pintent);
            // From O onward, the channel's importance governs and the priority set here does not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
                builder
                        .setVisibility(Notification.VISIBILITY_SECRET)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setCategory(Notification.CATEGORY_MESSAGE);

            }

        //每条通知使用递增的id，多个通知可同时显示
            mNotificationManager.notify(notificationId, builder.build());
            // The counter moves on only after posting: the first notification uses id 0 and
            // request code 0, and the next uses 1. Being static, it is shared by all service
            // instances in the process and restarts at 0 with the process.
            notificationId++;
            TDSLogger.i("---notify--- end");

    }



    /**
     * Prefers the icon named by the default_notification_icon meta-data on the manifest's
     * application entry. -1 marks the icon as missing, whether the key is absent or the package
     * lookup fails.
     */
    private int getIconResource(PackageManager pm,Intent notificationIntent) {
        int iconRes = -1;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);


            if (appInfo != null && appInfo.metaData != null) {
                iconRes = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
            iconRes = -1;
        }

        if (iconRes == -1) {
            TDSLogger.i("获得icon失败");
            // Falls back to the icon of the activity the tap intent resolves to;
            // ResolveInfo.getIconResource uses the activity's icon, or the application's icon when
            // the activity sets none.
            iconRes = pm.resolveActivity(notificationIntent, PackageManager.MATCH_DEFAULT_ONLY).getIconResource();
            TDSLogger.i("AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconRes;
    }
}

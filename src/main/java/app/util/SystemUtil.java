/*
 * Android helpers shared by the download code: logging that one static switch turns on or off,
 * creating and checking the notification channel, opening the app's notification settings, and
 * reading free external storage. The channel methods look up the string resources named chanelID
 * and chanelDesc by name at runtime, so createNotificationChannel and areNotificationsEnabled both
 * depend on them.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;

public final class SystemUtil {
    /**
     * When false, logDebug and logError print nothing.
     */
    public static boolean logEnabled = true;

    public SystemUtil() {
    }

    public static void createNotificationChannel(Context context) {
        // getIdentifier returns 0 when no such string resource exists, and getString then throws
        // Resources.NotFoundException.
        String chanelIDName = context.getResources().getString(getIdentifier(context, "chanelID", "string"));
        String chanelDescName = context.getResources().getString(getIdentifier(context, "chanelDesc", "string"));
        // Low importance, and with vibration, lights and sound all turned off, the channel's
        // notifications make no noise.
        NotificationChannel channel = new NotificationChannel(chanelIDName, chanelDescName, NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(false);
        channel.setVibrationPattern(null);
        channel.enableLights(false);
        channel.setSound(null, null);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * True only when notifications are on for the app and this channel is not blocked. If the
     * channel has not been created yet, getNotificationChannel returns null, and the exception
     * that follows is caught, giving false.
     */
    public static boolean areNotificationsEnabled(Context context) {
        boolean isEnable = false;
        try {
            boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            NotificationChannel channel = ((NotificationManager) context.getSystemService(NotificationManager.class)).getNotificationChannel(context.getResources().getString(getIdentifier(context, "chanelID", "string")));
            // IMPORTANCE_NONE means the user blocked this channel even though app notifications
            // are on.
            if (notificationsEnabled && channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                isEnable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEnable;
    }

    /**
     * Looks up a resource id by name and type within this app's package.
     */
    public static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static long getExternalFreeSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs tStatFs = new StatFs(path.getAbsolutePath());
        // Free bytes are free blocks times block size; for example, 1000 blocks of 4096 bytes give
        // 4,096,000.
        return tStatFs.getFreeBlocksLong() * tStatFs.getBlockSizeLong();
    }

    public static void logDebug(String name, String msg) {
        if (logEnabled) {
            Log.d(name, msg);
        }

    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // This action and the APP_PACKAGE extra open the notification settings screen for this
        // app's package.
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void logError(String name, String msg) {
        if (logEnabled) {
            Log.e(name, msg);
        }

    }
}

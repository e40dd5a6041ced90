/*
 * Turns each incoming push intent into a heads-up notification that opens OverSeaActivity.
 * Token-refresh intents go to the Firebase base class instead. A static counter gives every
 * notification its own id and its own PendingIntent request code. onMessageReceived does nothing
 * but log.
 */
package com.belnoro.ro.and;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "MyFirebaseMsgService";
  /**
   * Static, so the count is shared by every instance of this service in the process; it is used
   * both as the notification id and as the PendingIntent request code.
   */
  private static int notificationId = 0;

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Only logs; the visible notification is built in handleIntent from the raw intent extras.
    Log.v(TAG, "From: " + remoteMessage.getFrom());
  }

  @Override
  public void handleIntent(Intent intent) {
    // Tokens came to another service before; the library still handles them (onNewToken).
    if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
      super.handleIntent(intent);
      return;
    }
    Log.v(TAG, "zzm receive!!!!!!!!!!!");
    // Builds a launcher-style MAIN intent, so tapping the notification brings up the game's entry
    // activity.
    Intent mainIntent = new Intent(this, OverSeaActivity.class);
    mainIntent.setAction("android.intent.action.MAIN");
    mainIntent.addCategory("android.intent.category.LAUNCHER");

    // FLAG_ONE_SHOT: the PendingIntent can fire once; each notification uses its own id as the
    // request code, so each gets its own PendingIntent. Android 12 and later require FLAG_IMMUTABLE.
    PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

    // Title and body come straight from the "gcm.notification.*" extras, and are null when the
    // push has no notification payload.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                                         .setSmallIcon(R.drawable.app_s_icon)
                                                         .setLargeIcon(largeIcon)
                                                         .setContentTitle(intent.getStringExtra("gcm.notification.title"))
                                                         .setContentText(intent.getStringExtra("gcm.notification.body"))
                                                         .setAutoCancel(true)
                                                         .setFullScreenIntent(contentIntent, true)
                                                         .setContentIntent(contentIntent);

    // From Lollipop on, VISIBILITY_SECRET hides the notification on a secure lock screen, and the
    // message category and default priority are set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET)
          .setPriority(Notification.PRIORITY_DEFAULT)
          .setCategory(Notification.CATEGORY_MESSAGE)
          .setFullScreenIntent(contentIntent, false);
    }
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // A distinct id each time means a new notification does not replace the earlier ones.
    notificationManager.notify(notificationId, notificationBuilder.build());
    ++notificationId;
  }
}

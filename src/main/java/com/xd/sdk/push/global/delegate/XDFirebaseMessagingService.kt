/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming pushes into system notifications,
 * while passing each new token to AppsFlyer and to the SDK backend. An incoming message goes from
 * onMessageReceived to handleMessage. That method drops uninstall-tracking pushes and messages
 * with no notification part. It then optionally downloads the image on an IO thread before
 * building the notification on the main thread. Each notification takes its id from a counter
 * field that is also used as the request code of its tap PendingIntent. The PendingIntent opens
 * FcmNotificationService with the title, body and data map as extras.
 */
package com.xd.sdk.push.global.delegate

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.data.model.DeviceConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.net.CommonApiManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URL

class XDFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Data key whose mere presence marks a push as AppsFlyer uninstall tracking; its value is
         * never read.
         */
        private const val AF_UNINSTALL_TRACKING = "af-uinstall-tracking"

        /**
         * Manifest meta-data key used as the fallback small icon when the push names no icon.
         */
        private const val DEFAULT_FIREBASE_NOTIFICATION_ICON_KEY =
            "com.google.firebase.messaging.default_notification_icon"
    }

    /**
     * Per-instance counter; a new service instance starts again at 0, so its ids can match and
     * replace notifications posted by an earlier instance.
     */
    private var notificationId: Int = 0

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        handleMessage(message)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        XDLogger.i("Firebase Messaging Service onDeletedMessages call")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Any exception from AppsFlyer is swallowed so the backend update below still runs.
        runCatching {
            AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        }
        updateDevicePreferencesOnNewToken(token)
        if (EnvHelper.isLogDebuggable()) XDLogger.d("Firebase Messaging Service onNewToken call: $token")
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("remoteMessage From: ${remoteMessage.from}, message ID: ${remoteMessage.messageId}")
        }

        // Stays false for empty data, so those messages continue to the display path.
        var isUnInstallTrackingMessage = false
        val remoteData = remoteMessage.data
        if (remoteData.isNotEmpty()) {
            XDLogger.i("remoteMessage data: $remoteData")
            isUnInstallTrackingMessage = remoteData.containsKey(AF_UNINSTALL_TRACKING)
        } else {
            XDLogger.i("remoteMessage data is empty.")
        }
        if (isUnInstallTrackingMessage) {
            // AF卸载通知不需要显示
            return
        }

        // Data-only messages have a null notification and are logged but never shown.
        remoteMessage.notification?.let { notification ->
            XDLogger.i("Notification Message Title: ${notification.title} - Body: ${notification.body} - ImageUrl: ${notification.imageUrl}")
            var loadLargeIconDisposable: Disposable? = null
            notification.imageUrl?.apply {
                // subscribe() returns its Disposable synchronously, so the variable is non-null
                // whenever an image URL exists, even before the download ends.
                loadLargeIconDisposable = loadLargeIcon(toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // On success the downloaded bitmap is passed as the large icon; on any
                            // download or decode error the notification is still sent without an
                            // image.
                            sendNotification(notification, remoteMessage.data, it)
                        }, {
                            sendNotification(notification, remoteMessage.data)
                        })
            }
            // Reached with null only when there is no image URL, so each displayed message
            // produces exactly one notification.
            if (loadLargeIconDisposable == null) {
                sendNotification(notification, remoteMessage.data)
            }
        }
    }

    private fun sendNotification(
        notification: RemoteMessage.Notification,
        dataMap: Map<String, String>,
        largeIcon: Bitmap? = null
    ) {
        XDLogger.i("generateNotification: ${notification.title} - ${notification.body} - ${notification.icon} - ${notification.imageUrl} - ${notification.clickAction}")
        // Post-increment: the first notification gets 0, the next 1, and so on; this id is shared
        // with the PendingIntent request code.
        val curNotificationId = notificationId++
        val channelId = "xd_general_notifications"
        // Missing visibility falls back to VISIBILITY_SECRET and missing priority to
        // PRIORITY_DEFAULT.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(getIconResource(notification.icon))
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(generateContentIntent(notification, dataMap, curNotificationId))
            .setVisibility(notification.visibility ?: NotificationCompat.VISIBILITY_SECRET)
            .setPriority(notification.notificationPriority ?: NotificationCompat.PRIORITY_DEFAULT)
        val colorString = notification.color?.takeIf { it.isNotEmpty() }
        if (colorString != null) {
            // Color.parseColor throws IllegalArgumentException on a string such as "blue-ish";
            // runCatching drops it and the notification keeps the default color.
            runCatching {
                notificationBuilder.setColor(Color.parseColor(colorString))
            }
        }
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon)
            // The same bitmap serves as the collapsed large icon and as the expanded big picture.
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(largeIcon)
            )
        }

        val notificationManager = NotificationManagerCompat.from(this)
        // Posting with an id that is already shown replaces that notification instead of adding a
        // new one.
        notificationManager.notify(curNotificationId, notificationBuilder.build())
    }

    private fun generateContentIntent(
        notification: RemoteMessage.Notification,
        dataMap: Map<String, String>,
        notifyId: Int
    ): PendingIntent {
        // Targets a Service rather than an Activity, so tapping starts FcmNotificationService with
        // this action.
        val openIntent = Intent(this, FcmNotificationService::class.java)
        openIntent.setAction("com.xd.sdk.push.global.action.ACTION_NOTIFICATION_OPEN")
        openIntent.putExtra("title", notification.title)
        openIntent.putExtra("summary", notification.body)
        // The whole data map is serialized to one JSON string extra, e.g. {"k":"v"}.
        openIntent.putExtra(
            "extrasMap",
            GsonUtils.obj2Json(dataMap)
        )
        openIntent.putExtra("notificationId", notifyId)
        // The notification id is the request code, so each shown push keeps its own extras
        // (FLAG_UPDATE_CURRENT gives a reused id the new push's); FLAG_ONE_SHOT lets each one fire
        // only once, and FLAG_IMMUTABLE keeps the extras fixed after creation.
        val pendingIntent = PendingIntent.getService(
            this, notifyId, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_ONE_SHOT
        )
        return pendingIntent
    }

    /**
     * Resolution order: the named drawable, then the manifest meta-data, then the app icon. A
     * non-empty name that is not found yields 0 from getIdentifier and skips the meta-data step.
     */
    private fun getIconResource(icon: String?): Int {
        var iconResId: Int = -1
        runCatching {
            // Only a null or empty name reaches the meta-data lookup through the elvis branch.
            iconResId = icon?.takeIf { it.isNotEmpty() }?.let {
                resources.getIdentifier(
                    icon, "drawable", packageName
                )
            } ?: run {
                packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    ?.metaData?.getInt(DEFAULT_FIREBASE_NOTIFICATION_ICON_KEY, -1) ?: -1
            }
        }.onFailure {
            XDLogger.w("getIconResource error: ${it.message}")
        }
        // getIdentifier returns 0 when the drawable is not found
        if (iconResId == -1 || iconResId == 0) {
            // Example: icon "promo" with no such drawable gives 0, so the launcher icon is used.
            iconResId = applicationInfo.icon
        }
        return iconResId
    }

    private fun loadLargeIcon(imageUrl: String): Single<Bitmap> {
        // The download blocks inside create; the caller's subscribeOn(Schedulers.io()) keeps it
        // off the main thread.
        return Single.create { emitter ->
            runCatching {
                val url = URL(imageUrl)
                val bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream())
                emitter.safeOnSuccess(bitmap)
            }.onFailure {
                XDLogger.w("loadLargeIcon error: ${it.message}")
                emitter.safeOnError(it)
            }
        }
    }

    private fun updateDevicePreferencesOnNewToken(token: String) {
        // Without SDK initialization the token is not sent to the backend at all, though AppsFlyer
        // has already received it.
        if (!XDGSDK.isInitialized()) {
            XDLogger.w("updateDevicePreferencesOnNewToken failed: SDK not initialized.")
            return
        }
        // Registers the token under push channel "FIREBASE"; the outcome is only logged, and the
        // Disposable is not kept.
        CommonApiManager.updateDevicePreferences(
            DevicePreferencesConfig(
                deviceConfig = DeviceConfig(
                    pushToken = token,
                    pushChannel = "FIREBASE"
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<Unit>() {
                override fun onRequestSuccess(data: Unit) {
                    XDLogger.i("updateDevicePreferencesOnNewToken success")
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.i("updateDevicePreferencesOnNewToken failure: ${networkError.message}")
                }
            })
    }
}

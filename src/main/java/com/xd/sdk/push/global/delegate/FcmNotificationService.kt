/*
 * Handles start commands sent when a push notification is tapped. For the open action it reads the
 * title, summary and extras string from the intent, passes them to FcmHelper, and then cancels
 * that notification by its id.
 */
package com.xd.sdk.push.global.delegate

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.xd.sdk.push.global.utils.FcmHelper

/**
 * <p>fcm点击service</p>
 */
class FcmNotificationService : Service() {

    companion object {
        /**
         * 配置Intent的Action，提供给client使用
         */
        const val ACTION_OPEN = "com.xd.sdk.push.global.action.ACTION_NOTIFICATION_OPEN"
    }

    /**
     * Binding is refused, so the service works only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val systemService = getSystemService(Context.NOTIFICATION_SERVICE)
        // Without a NotificationManager nothing is handled, not even the open callback.
        if (systemService is NotificationManager) {
            val mNotificationManager: NotificationManager = systemService

            when (intent?.action) {
                ACTION_OPEN -> {
                    // Missing extras become empty strings, so the helper gets non-null values;
                    // extrasMap is passed on as an unparsed string.
                    val title = intent.getStringExtra("title") ?: ""
                    val summary = intent.getStringExtra("summary") ?: ""
                    val extrasMap = intent.getStringExtra("extrasMap") ?: ""
                    FcmHelper.onNotificationOpened(title, summary, extrasMap)
                    // Uses id 0 when no notificationId extra was sent.
                    mNotificationManager.cancel(intent.getIntExtra("notificationId", 0))
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

}

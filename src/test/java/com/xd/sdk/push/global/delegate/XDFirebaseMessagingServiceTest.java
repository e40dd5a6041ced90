/*
 * Robolectric tests for XDFirebaseMessagingService. Push messages are built from a Bundle and
 * handed to onMessageReceived, and the notifications they produce are read back through the shadow
 * NotificationManager. A tap is followed from the notification's PendingIntent to the service the
 * manifest resolves. That service must report the push to FcmHelper's callback and cancel only
 * that notification. A token test brings the SDK up against a local IntlSdkServer and waits until
 * the token is posted there as device preferences.
 */
package com.xd.sdk.push.global.delegate;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.tds.common.bridge.Bridge;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.sdk.push.global.utils.FcmHelper;

import intlserver.IntlSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class XDFirebaseMessagingServiceTest {
    /**
     * The data varargs are key/value pairs in turn, so ("page", "event") puts page=event into the
     * message data. An odd count would throw at data[i + 1].
     */
    private static RemoteMessage push(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void aPushIsShownAndAnUninstallProbeIsNot() {
        XDFirebaseMessagingService service = Robolectric.setupService(XDFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first message carries the af-uinstall-tracking flag, and the count below shows it
        // produces no notification; only the second push is shown.
        service.onMessageReceived(push("Event", "Double drops today", "af-uinstall-tracking", "true"));
        service.onMessageReceived(push("Guild war", "Starts in 10 minutes"));

        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Guild war", shadowOf(shown).getContentTitle().toString());
        assertEquals("Starts in 10 minutes", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aTappedPushReachesThePushCallbackAndIsRemoved() throws Exception {
        XDFirebaseMessagingService service = Robolectric.setupService(XDFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> opened = new ArrayList<>();
        FcmHelper.setPushCallback((title, body, extras) -> opened.add(title + "|" + body + "|" + new TreeMap<>(extras)));
        try {
            service.onMessageReceived(push("Event", "Double drops today", "page", "event"));
            service.onMessageReceived(push("Guild war", "Starts in 10 minutes", "page", "guild"));
            // Notification ids follow the order in which pushes are shown here: "Event" gets id 0
            // and "Guild war" id 1. Sending id 1's content intent therefore taps "Guild war".
            shadowOf(nm).getNotification(1).contentIntent.send();

            // Android starts the service the tap's intent resolves to in the manifest.
            Intent tap = shadowOf(service.getApplication()).getNextStartedService();
            // The handling class is looked up and loaded by name, so the tap's extras reach the
            // service only through the intent itself.
            String target = service.getPackageManager().resolveService(tap, 0).serviceInfo.name;
            Robolectric.buildService(Class.forName(target).asSubclass(Service.class), tap).create().startCommand(0, 1);

            assertEquals("[Guild war|Starts in 10 minutes|{page=guild}]", opened.toString());
            // Only the tapped notification is removed; id 0 still holds "Event".
            assertNull(shadowOf(nm).getNotification(1));
            assertEquals("Event", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
        } finally {
            // The callback is static in FcmHelper, so it is reset in finally to keep a failed
            // assertion from leaking it into other tests.
            FcmHelper.setPushCallback(null);
        }
    }

    @Test
    public void aNewTokenReachesTheServerOnceTheSdkIsInitialized() throws Exception {
        IntlSdkServer server = server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDFirebaseMessagingService service = Robolectric.setupService(XDFirebaseMessagingService.class);
        // This token arrives before initSDK. The size check below requires exactly one upload,
        // holding token-1, so a token sent before init would fail it.
        service.onNewToken("token-before-init");
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        // The bridge answers with a JSON string, and await blocks until the call completes, so the
        // SDK is initialized before the next token arrives.
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));

        service.onNewToken("token-1");
        // The upload is asynchronous. settle() runs up to 40 times and stops as soon as the server
        // has recorded a request.
        for (int i = 0; i < 40 && server.devicePreferences.isEmpty(); i++) {
            settle();
        }

        assertEquals(1, server.devicePreferences.size());
        JsonObject device = server.devicePreferences.get(0).getAsJsonObject("deviceConfig");
        // The token is reported together with its channel, FIREBASE, inside the deviceConfig
        // object of the request.
        assertEquals("token-1", device.get("pushToken").getAsString());
        assertEquals("FIREBASE", device.get("pushChannel").getAsString());
    }
}

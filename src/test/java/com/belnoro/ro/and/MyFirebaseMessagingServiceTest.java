/*
 * Drives the messaging service under Robolectric by handing it the raw intents that Firebase
 * delivers, then inspects the shadow notification manager. One test checks that two pushes give
 * two separate notifications. Their title and text come from the push extras, and their immutable
 * tap intent opens OverSeaActivity. The other test checks that a token refresh posts nothing.
 */
package com.belnoro.ro.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Builds a message intent as the Firebase receiver passes it, with the notification title and
     * body in the gcm.notification extras the SDK reads to build a notification.
     */
    private static Intent push(String title, String body) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("gcm.notification.title", title);
        intent.putExtra("gcm.notification.body", body);
        return intent;
    }

    @Test
    public void eachPushIsShownAsItsOwnNotificationThatOpensTheGame() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // handleIntent is the SDK's entry point for delivered intents, so this takes the same path
        // as a real push.
        service.handleIntent(push("Guild war", "Starts in 10 minutes"));
        service.handleIntent(push("Daily gift", "Ready to collect"));

        // Two, not one: if both pushes shared a notification id, the second would replace the
        // first.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        Notification first = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Guild war", shadowOf(first).getContentTitle().toString());
        assertEquals("Starts in 10 minutes", shadowOf(first).getContentText().toString());
        assertEquals(OverSeaActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        // Immutable, so the app that receives it cannot fill in or change the wrapped intent.
        assertTrue(shadowOf(first.contentIntent).isImmutable());
        // tapping one notification leaves the other one able to open the game
        first.contentIntent.send();
        // send throws PendingIntent.CanceledException for a cancelled intent, so this fails the
        // test if tapping the first notification cancelled the second.
        shadowOf(nm).getAllNotifications().get(1).contentIntent.send();
    }

    @Test
    public void aNewTokenMakesNoNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A NEW_TOKEN intent takes the token path, not the message path.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}

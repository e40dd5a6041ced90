/*
 * Robolectric tests for what FcmNotificationService does when a notification is opened. Each test
 * installs a push callback in FcmHelper that records the title, the body and the extras sorted by
 * key. It then starts the service with an intent and checks what the callback got and whether the
 * notification was cancelled. The callback lives in FcmHelper and outlives a test, so tearDown
 * clears it after each one.
 */
package com.xd.sdk.push.global.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.xd.sdk.push.global.utils.FcmHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmNotificationServiceTest {

    /**
     * Each callback call appends one "title|body|{extras}" string, so the assertions compare the
     * whole history as a single list string.
     */
    private final List<String> opened = new ArrayList<>();

    @After
    public void tearDown() {
        FcmHelper.setPushCallback(null);
    }

    private void open(Intent intent) {
        // Wrapping the extras in a TreeMap sorts their keys, so the printed map has a stable order
        // whatever map type the service passes.
        FcmHelper.setPushCallback((title, body, extras) -> opened.add(title + "|" + body + "|" + new java.util.TreeMap<>(extras)));
        // create() followed by startCommand(0, 1) runs onStartCommand once with start id 1, as the
        // system would after startService.
        Robolectric.buildService(FcmNotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void openedNotificationReachesThePushCallbackAndIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 7 is posted first so the assertion below can see the service remove it;
        // the intent names the same id.
        manager.notify(7, new Notification.Builder(context, "xd_general_notifications").build());

        open(new Intent(FcmNotificationService.ACTION_OPEN)
                .putExtra("title", "Event").putExtra("summary", "Starts now")
                .putExtra("extrasMap", "{\"page\":\"shop\",\"id\":\"42\"}").putExtra("notificationId", 7));

        // The JSON {"page":"shop","id":"42"} arrives as a map and prints sorted as {id=42,
        // page=shop}.
        assertEquals("[Event|Starts now|{id=42, page=shop}]", opened.toString());
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void otherActionsAreIgnoredAndBadExtrasGiveEmptyValues() {
        open(new Intent("other"));
        open(new Intent(FcmNotificationService.ACTION_OPEN).putExtra("extrasMap", "not json"));
        // Only one entry is expected. The "other" action reaches no callback. The open action,
        // with unparsable JSON and no title or summary, still calls it with empty strings and an
        // empty map, giving "||{}".
        assertEquals("[||{}]", opened.toString());
    }
}

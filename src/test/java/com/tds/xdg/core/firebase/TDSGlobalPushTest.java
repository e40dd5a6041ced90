/*
 * Robolectric tests of TDSGlobalFirebaseMessagingService. setUp initialises the SDK through
 * TDSGCore, waits for the "success" init message, signs in with login type 7 and keeps that user's
 * id. receive() builds a message whose xdg_uid is that id and whose xdg_notify_url is the page to
 * show, then delivers it to a freshly created service. The tests check that nothing is posted
 * while the user's push switch is off and one notification is posted once it is on. They also
 * check that its content intent opens NotificationActivity, which loads the url in a web view.
 */
package com.tds.xdg.core.firebase;

import static com.jallatec.oversea.TDSGCoreTest.mark;
import static com.jallatec.oversea.TDSGCoreTest.waitFor;
import static com.jallatec.oversea.TDSGCoreTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.jallatec.oversea.TDSGCore;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.firebase.view.NotificationActivity;
import com.tds.xdg.server.XDGServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A push message for the signed-in user shows a notification that opens NotificationActivity on
 * its page, while the user allows pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSGlobalPushTest {

    private Activity activity;
    private String userId;

    @Before
    public void setUp() throws Exception {
        XDGServer server = XDGServer.start();
        server.available = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mark is taken before InitSDK, so waitForMessage looks for the init result from this
        // point on.
        int mark = mark();
        new TDSGCore().InitSDK(activity, 2);
        assertEquals("success", waitForMessage(mark, "TDSGInitResult"));
        AtomicReference<TDSGlobalUser> user = new AtomicReference<>();
        // loginByType answers through its callback. The reference is filled there and waited on,
        // so the user exists before its id is read.
        TDSGlobalSDK.loginByType(7, (u, e) -> user.set(u));
        waitFor(() -> user.get() != null);
        // The id is read from the account component after sign-in, so every push is addressed to
        // the signed-in user.
        userId = String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId());
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void receive(String url) {
        // Each message gets a new service instance, created through Robolectric's service
        // lifecycle.
        TDSGlobalFirebaseMessagingService service =
                Robolectric.buildService(TDSGlobalFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("security@fcm")
                .addData("xdg_notify_url", url)
                .addData("xdg_uid", userId)
                .build());
    }

    @Test
    public void aPushShowsANotificationThatOpensItsPageOnlyWhileTheUserAllowsPushes() {
        // With pushes switched off, the first message must post nothing. The switch is turned on
        // before the second delivery.
        TDSGlobalSDK.setCurrentUserPushServiceEnable(false);
        receive("https://example.com/news");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        TDSGlobalSDK.setCurrentUserPushServiceEnable(true);
        receive("https://example.com/news");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The pending intent's saved intent targets NotificationActivity and carries the pushed
        // address under "url".
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/news", opened.getStringExtra("url"));

        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        // Started with that intent, the activity stays open rather than finishing at once.
        assertFalse(page.isFinishing());
    }

    @Test
    public void tappingThePushShowsItsPageInAWebView() {
        TDSGlobalSDK.setCurrentUserPushServiceEnable(true);
        receive("https://example.com/event");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        ViewGroup content = page.findViewById(Res.getViewId(page, "tds_fl_content"));
        // The web view may be added into tds_fl_content after setup, so the test waits for it
        // before reading the last loaded url.
        waitFor(() -> content.findViewById(Res.getViewId(page, "containerWebView")) != null);
        WebView web = content.findViewById(Res.getViewId(page, "containerWebView"));
        assertEquals("https://example.com/event", shadowOf(web).getLastLoadedUrl());
    }
}

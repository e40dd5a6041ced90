/*
 * Robolectric tests of TapTapMomentSdk against a local MomentServer, whose base URL reaches the
 * SDK through the tds.moment.server system property. Every SDK event is flattened into callbacks
 * as "code message", so each test asserts the exact sequence of codes. The callback is installed
 * before initSdk, so init's own report is always entry 0; tests that read index 1 or wait for two
 * entries rely on that. Publishing and opening show a MomentDialog fragment, and closing it hands
 * the activity's orientation back.
 */
package com.tds.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.taptap.sdk.TapLoginHelper;
import com.tds.moment.server.MomentServer;
import com.tds.moment.view.Alert;
import com.tds.moment.view.MomentDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapTapMomentSdkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> callbacks = new ArrayList<>();
    private Activity activity;
    private MomentServer server;

    @Before
    public void setUp() throws Exception {
        server = new MomentServer();
        // The property is set before the activity and SDK start. tearDown clears it, so no later
        // test picks up a stopped server's address.
        System.setProperty("tds.moment.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed before initSdk so that init's result is recorded as the first entry.
        TapTapMomentSdk.setCallback((code, message) -> callbacks.add(code + " " + message));
        TapTapMomentSdk.initSdk(activity, "client-1", false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("tds.moment.server");
    }

    /**
     * Notice data comes back from the server asynchronously. The loop waits up to 500 rounds of 10
     * ms, idling the main looper each round, until count entries exist. On timeout it returns
     * without failing, and the next assertion reports the problem.
     */
    private void waitForCallbacks(int count) throws InterruptedException {
        for (int i = 0; i < 500 && callbacks.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void publishOpensTheMomentPageWhoseEventsReachTheCallback() throws Exception {
        File image = tmp.newFile("shot.png");
        TapTapMomentSdk.Config config = new TapTapMomentSdk.Config();
        config.setOrientation(TapTapMomentSdk.ORIENTATION_LANDSCAPE);
        // The second path does not exist. The expected data below lists only the temp file, so the
        // missing image must be dropped.
        TapTapMomentSdk.publishMoment(config, new String[]{image.getPath(), "/no/such.png"}, "hello");
        // Idle so the transaction that adds the dialog runs before the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        MomentDialog dialog = (MomentDialog) activity.getFragmentManager().findFragmentByTag("MomentDialog");
        Bundle args = dialog.getArguments();
        assertEquals(new JSONObject().put("image_paths", new org.json.JSONArray().put(image.getPath()))
                .put("content", "hello").toString(), args.getString("data"));
        // url_extra is "?to=" followed by the Base64 form of the editor link, as
        // Utils.encodeToBase64 produces it.
        assertEquals("?to=" + Utils.encodeToBase64("itkmomentsintl://forum/moment-editor?from=sdk"), args.getString("url_extra"));
        // The landscape config is applied to the host activity as sensor landscape while the page
        // is open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // What the page reports through its bridge
        MomentDialog.Bridge page = dialog.new Bridge();
        page.postMessage(TapTapMomentSdk.TAP_MOMENT_PUBLISH_SUCCESS_ACTION, "{}");
        page.postMessage(TapTapMomentSdk.TAP_MOMENT_PUBLISH_FAIL_ACTION, "{}");
        page.postMessage(TapTapMomentSdk.TAP_MOMENT_PUBLISH_CANCEL_ACTION, "{}");
        page.postMessage(TapTapMomentSdk.TAP_MOMENT_LOGIN_SUCCESS_ACTION, "{\"token\":\"t1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TapTapMomentSdk.closeMoment();
        shadowOf(Looper.getMainLooper()).idle();

        // Entry 0 comes from setUp's init and entry 1 from publishing. Next come one entry each
        // for the success, fail and cancel messages in the order posted, then the login with its
        // token as the message text. The close comes last.
        assertEquals(List.of("40000 ", "30000 ", "10000 ", "10100 ", "10200 ", "60000 t1", "30100 "), callbacks);
        assertFalse(TapTapMomentPlatform.isShowing());
        // Closing resets the requested orientation to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void closingWithConfirmationReportsTheChoiceAndClosesOnlyOnConfirm() {
        TapTapMomentSdk.openTapMoment(new TapTapMomentSdk.Config());
        shadowOf(Looper.getMainLooper()).idle();
        // Null title and message make the confirmation use its default text, checked just below.
        TapTapMomentSdk.closeMoment(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ((Alert) activity.getFragmentManager().findFragmentByTag(Alert.TAG)).getDialog();
        assertEquals("Do you want to close the moments?", shadowOf(alert).getMessage());
        // The negative button keeps the moment open. Its choice accounts for the first of the two
        // choice codes in the final list.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TapTapMomentPlatform.isShowing());

        // Custom title and message this time. The positive click adds the second choice code and
        // then the close, 30100.
        TapTapMomentSdk.closeMoment("Leave?", "Sure?");
        shadowOf(Looper.getMainLooper()).idle();
        alert = (AlertDialog) ((Alert) activity.getFragmentManager().findFragmentByTag(Alert.TAG)).getDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TapTapMomentPlatform.isShowing());
        assertEquals(List.of("40000 ", "30000 ", "50000 ", "50100 ", "30100 "), callbacks);
    }

    @Test
    public void initWithoutAnActivityFails() {
        // A null activity given to the two-argument initSdk reports "invalid activity" as entry 1,
        // after setUp's own init.
        TapTapMomentSdk.initSdk(null, "client-1");
        assertEquals("40100 invalid activity", callbacks.get(1));
    }

    @Test
    public void noticesOfTheSignedInUserComeFromTheMomentServer() throws Exception {
        TapLoginHelper.logout();
        // The server holds one notice for client-1. The answer must carry the client id, an unread
        // count of 1 and the notice text.
        server.postNotice("client-1", "welcome");
        TapTapMomentSdk.getNoticeData();
        waitForCallbacks(2);
        assertEquals("20000 {\"client_id\":\"client-1\",\"unread\":1,\"notices\":[\"welcome\"]}", callbacks.get(1));
    }

    @Test
    public void anUnreachableMomentServerReportsNoticeFail() throws Exception {
        // The server is stopped before the request, so getNoticeData fails. Only the code is
        // compared, because the message text depends on the connection error.
        server.stop();
        TapTapMomentSdk.getNoticeData();
        waitForCallbacks(2);
        assertEquals("20100", callbacks.get(1).split(" ")[0]);
    }
}

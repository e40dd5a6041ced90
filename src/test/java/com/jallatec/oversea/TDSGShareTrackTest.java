/*
 * Checks that TDSGCore's share and track calls reach Facebook's ShareDialog and the Adjust,
 * AppsFlyer, Firebase and TapDB libraries. setUp only marks the server available and initialises
 * the SDK; unlike the payment tests, there is no reset and no login. Share outcomes come back as
 * TDSGShareResult messages, while tracking is checked by reading the events each library recorded.
 */
package com.jallatec.oversea;

import static com.jallatec.oversea.TDSGCoreTest.mark;
import static com.jallatec.oversea.TDSGCoreTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.tapdb.sdk.TapDB;
import com.tds.xdg.server.XDGServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing and tracking as Unity starts them through TDSGCore, reaching the Facebook, Adjust,
 * AppsFlyer, Firebase and TapDB stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSGShareTrackTest {

    /**
     * Holds the PNG that ShareImage reads; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private final TDSGCore core = new TDSGCore();

    @Before
    public void setUp() throws Exception {
        XDGServer server = XDGServer.start();
        server.available = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        int mark = mark();
        core.InitSDK(activity, 2);
        assertEquals("success", waitForMessage(mark, "TDSGInitResult"));
    }

    @Test
    public void shareUrlAndImagePostThroughFacebookAndAFailureSendsItsMessage() throws Exception {
        // Counting posts made before this test lets the final check look only at the two shares
        // made here.
        int posted = ShareDialog.getPostedContents().size();
        int mark = mark();
        core.ShareURL("Security", "https://example.com/security");
        assertEquals("1", waitForMessage(mark, "TDSGShareResult"));

        File image = tmp.newFile("shot.png");
        // An 8x8 PNG gives ShareImage a real, decodable file on disk.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mark = mark();
        core.ShareImage(image.getPath());
        assertEquals("1", waitForMessage(mark, "TDSGShareResult"));
        assertEquals(posted + 2, ShareDialog.getPostedContents().size());

        mark = mark();
        // An empty URL leaves nothing to post, so the result message carries an error text instead
        // of 1.
        core.ShareURL("Security", "");
        String failure = waitForMessage(mark, "TDSGShareResult");
        assertTrue(failure, failure.contains("nothing to share"));
    }

    /**
     * Reduces AppsFlyer's logged events to their names for contains checks.
     */
    private static List<String> appsFlyerEvents() {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    private List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(activity.getApplication()).getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    @Test
    public void eventsReachEveryConfiguredTracker() {
        core.TrackEvent("level_up");
        assertTrue(TapDB.events().contains("track level_up"));
        assertTrue(appsFlyerEvents().contains("level_up"));
        assertTrue(firebaseEvents().contains("level_up"));
        // Adjust records tokens rather than names, so any tracked event with the token lvlup1
        // shows that level_up reached Adjust.
        boolean adjusted = false;
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            adjusted |= "lvlup1".equals(event.getEventToken());
        }
        assertTrue("the configured Adjust token", adjusted);

        core.TrackAccount("user-42");
        assertTrue(TapDB.events().contains("setUser user-42"));
        // Only the server and level reaching TapDB are checked; the role id and name are not
        // asserted.
        core.TrackUser("role-1", "Knight", "server-3", 12);
        assertTrue(TapDB.events().contains("setServer server-3"));
        assertTrue(TapDB.events().contains("setLevel 12"));
        core.TrackTutorial();
        core.TrackCreateRole();
        core.TrackAchievement();
        assertTrue(firebaseEvents().contains(FirebaseAnalytics.Event.TUTORIAL_COMPLETE));
        // Only a lower bound is checked, so events logged by other calls in this test don't break
        // it.
        assertTrue(appsFlyerEvents().size() >= 4);
    }
}

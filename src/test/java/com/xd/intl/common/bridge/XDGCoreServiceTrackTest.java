/*
 * Checks that XDGCoreService's tracking calls reach AppsFlyer, Firebase and Adjust, whose classes
 * here record the events they are given, and that login events reach the cloud log through logcat.
 * The first test runs initSDK, adds tracker settings to the loaded XDConfig and then initialises
 * XDThirdTrackCore again so the trackers see them. Each bridge call is followed by a check on the
 * newest recorded event.
 */
package com.xd.intl.common.bridge;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.common.bridge.Bridge;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AdjustEvent;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.thrid.track.XDThirdTrackCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class XDGCoreServiceTrackTest {
    private static final String CORE = "XDGCoreService";

    /**
     * Formats the newest AppsFlyer event as name, value map and customer user id; it throws if no
     * event was logged.
     */
    private static String lastAppsFlyer() {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        AppsFlyerLib.Event event = events.get(events.size() - 1);
        return event.name + " " + event.values + " " + event.customerUserId;
    }

    /**
     * Formats the newest Firebase event as its name plus its parameter keys; the TreeSet sorts the
     * keys so the string compares the same every run.
     */
    private static String lastFirebase(Activity activity) {
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        FirebaseAnalytics.LoggedEvent event = events.get(events.size() - 1);
        return event.name + " " + new TreeSet<>(event.params.keySet());
    }

    @Test
    public void trackingCallsReachTheTrackersSetUpByInit() throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        await(call(CORE, "initSDK", null));
        // The shipped config has no tracker sections: give the loaded one its trackers, as a game's does.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        config.appsFlyerConfig = new AppsFlyerConfig();
        config.appsFlyerConfig.devKey = "af-key";
        config.firebaseConfig = new FirebaseConfig();
        config.firebaseConfig.enableTrack = true;
        config.adjustConfig = new AdjustConfig();
        config.adjustConfig.appToken = "adj-app";
        AdjustEvent createRole = new AdjustEvent();
        createRole.eventName = "tds_create_role";
        createRole.token = "adj-role";
        config.adjustConfig.adjustEventList = Collections.singletonList(createRole);
        // Initialises the trackers again after the config edits so they pick up the new settings.
        XDThirdTrackCore.getInstance().init(activity);

        // customerId sets the AppsFlyer customer user id, so every later AppsFlyer event ends with
        // u-9.
        call(CORE, "customerId", "{\"customerId\":\"u-9\"}");
        call(CORE, "trackUser", "{\"userId\":\"u-9\"}");
        assertEquals("tds_user_with_id {tds_key_user_id=u-9} u-9", lastAppsFlyer());
        // Level 12 reaches AppsFlyer as af_level and Firebase as a long LEVEL parameter.
        call(CORE, "trackRole", "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":12}");
        assertEquals("af_level_achieved {af_level=12} u-9", lastAppsFlyer());
        assertEquals(12L, FirebaseAnalytics.getInstance(activity).getLoggedEvents()
                .get(FirebaseAnalytics.getInstance(activity).getLoggedEvents().size() - 1)
                .params.getLong(FirebaseAnalytics.Param.LEVEL));
        call(CORE, "trackAchievement", null);
        assertEquals("tds_archivement {} u-9", lastAppsFlyer());
        call(CORE, "eventCompletedTutorial", null);
        assertEquals("af_tutorial_completion {af_tutorial_id=TUTORIAL_ID} u-9", lastAppsFlyer());
        assertEquals("tutorial_complete []", lastFirebase(activity));
        // The Adjust token comes from the config entry named tds_create_role, so adj-role is
        // expected.
        call(CORE, "eventCreateRole", null);
        assertEquals("af_create_role {} u-9", lastAppsFlyer());
        assertEquals("adj-role", Adjust.getTrackedEvents().get(Adjust.getTrackedEvents().size() - 1).getEventToken());
        // properties is a JSON string nested inside the JSON argument; its keys become event
        // values, giving tab=gems for AppsFlyer and key tab for Firebase.
        call(CORE, "trackEvent", "{\"eventName\":\"open_shop\",\"properties\":\"{\\\"tab\\\":\\\"gems\\\"}\"}");
        assertEquals("open_shop {tab=gems} u-9", lastAppsFlyer());
        assertEquals("open_shop [tab]", lastFirebase(activity));
    }

    @Test
    public void loginEventsReachTheCloudLog() throws Exception {
        // No server and no init: login events are logged even without an initialised SDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        // Clears logcat so that lines from earlier tests cannot satisfy the checks.
        ShadowLog.clear();

        call(CORE, "loginSuccessEvent", null);
        call(CORE, "loginFailEvent", "{\"loginFailMsg\":\"cancelled\"}");

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        // Each message is joined with a newline so a check matches a whole line; the full log is
        // the failure message.
        assertTrue(log.toString(), log.toString().contains("send log event : sdklogin_success\n"));
        assertTrue(log.toString(), log.toString().contains("send log event : sdklogin_fail, reason: cancelled\n"));
    }
}

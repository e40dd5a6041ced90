/*
 * Robolectric tests for XDThirdTrackCore's fan-out of game events to AppsFlyer, Firebase Analytics
 * and Adjust. setUp installs a config enabling all three, with one Adjust event mapping, then
 * initializes the core and records how many events each library had already logged. The tests send
 * events through trackThirdEvent and read what each library recorded, checking renaming per
 * library and which events Adjust receives.
 */
package com.xd.thrid.track;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AdjustEvent;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.sharing.mix.SharingTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XDThirdTrackCoreTest {

    private Activity activity;
    private int afBefore;
    private int firebaseBefore;
    private int adjustBefore;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Adjust only tracks names listed in adjustEventList. Here that is TDSG_ADJ_REVENUE, which
        // is sent under the token adj-revenue.
        XDConfig config = new XDConfig();
        config.appsFlyerConfig = new AppsFlyerConfig();
        config.appsFlyerConfig.devKey = "af-key";
        config.firebaseConfig = new FirebaseConfig();
        config.firebaseConfig.enableTrack = true;
        config.adjustConfig = new AdjustConfig();
        config.adjustConfig.appToken = "adj-app";
        AdjustEvent revenue = new AdjustEvent();
        revenue.eventName = "TDSG_ADJ_REVENUE";
        revenue.token = "adj-revenue";
        config.adjustConfig.adjustEventList = Collections.singletonList(revenue);
        SharingTestSupport.useConfig(config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDThirdTrackCore.getInstance().init(activity);
        // Init may post work to the main thread; idling lets any start-up events land before the
        // counts are taken.
        ShadowLooper.idleMainLooper();
        // Counts are taken after init so the tests measure only the events they cause, for example
        // afBefore + 2.
        afBefore = AppsFlyerLib.getInstance().getLoggedEvents().size();
        firebaseBefore = FirebaseAnalytics.getInstance(activity).getLoggedEvents().size();
        adjustBefore = Adjust.getTrackedEvents().size();
    }

    private AppsFlyerLib.Event lastAppsFlyer() {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        // Returns the newest event; an empty list would throw.
        return events.get(events.size() - 1);
    }

    private FirebaseAnalytics.LoggedEvent lastFirebase() {
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void purchaseReachesAppsFlyerFirebaseAndAdjustAndIdsAnswer() {
        XDThirdTrackCore core = XDThirdTrackCore.getInstance();
        core.setAFCustomerId("user-1");
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("xdg_key_order_id", "o-1");
        purchase.put("xdg_key_revenue", "4.99");
        purchase.put("xdg_key_currency", "USD");
        // The name is in the Adjust mapping, so one purchase reaches all three: AppsFlyer as
        // af_purchase with the customer id set above, Firebase as purchase, and Adjust under
        // adj-revenue with order id, revenue and currency.
        core.trackThirdEvent("TDSG_ADJ_REVENUE", purchase);
        ShadowLooper.idleMainLooper();

        AppsFlyerLib.Event af = lastAppsFlyer();
        assertEquals("af_purchase o-1 4.99 USD user-1", af.name + " " + af.values.get("af_order_id") + " "
                + af.values.get("af_revenue") + " " + af.values.get("af_currency") + " " + af.customerUserId);
        Bundle fb = lastFirebase().params;
        assertEquals("purchase o-1 4.99", lastFirebase().name + " " + fb.getString(FirebaseAnalytics.Param.TRANSACTION_ID)
                + " " + fb.getString(FirebaseAnalytics.Param.PRICE));
        com.adjust.sdk.AdjustEvent adjust = Adjust.getTrackedEvents().get(Adjust.getTrackedEvents().size() - 1);
        assertEquals("adj-revenue o-1 4.99 USD", adjust.getEventToken() + " " + adjust.getOrderId() + " "
                + adjust.getRevenue() + " " + adjust.getCurrency());
        // The core returns the same ids the libraries report, for AppsFlyer's UID and Firebase's
        // app instance id.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), core.getAppsFlyerUID(activity));
        assertEquals(FirebaseAnalytics.getInstance(activity).getAppInstanceId().getResult(), core.getFirebaseAppInstanceId());
    }

    @Test
    public void eventsAreRenamedPerSdkAndAdjustSendsOnlyMappedOnes() {
        Map<String, Object> user = new HashMap<>();
        user.put("tds_key_level", 12L);
        XDThirdTrackCore.getInstance().trackThirdEvent("tds_user", user);
        // tds_user is renamed per library, af_level_achieved for AppsFlyer and level_up for
        // Firebase; the values are read as each library recorded them.
        assertEquals("af_level_achieved {af_level=0}", lastAppsFlyer().name + " " + lastAppsFlyer().values);
        assertEquals("level_up 0", lastFirebase().name + " " + lastFirebase().params.getLong(FirebaseAnalytics.Param.LEVEL));

        // A name with no mapping keeps its name and its "tab" parameter in both AppsFlyer and
        // Firebase.
        XDThirdTrackCore.getInstance().trackThirdEvent("open_shop", Collections.singletonMap("tab", (Object) "gems"));
        ShadowLooper.idleMainLooper();
        assertEquals("open_shop gems", lastAppsFlyer().name + " " + lastAppsFlyer().values.get("tab"));
        assertEquals("open_shop gems", lastFirebase().name + " " + lastFirebase().params.getString("tab"));
        // Neither event is in adjustEventList, so Adjust's count is unchanged while the other two
        // libraries gained exactly two each.
        assertEquals(adjustBefore, Adjust.getTrackedEvents().size());
        assertEquals(afBefore + 2, AppsFlyerLib.getInstance().getLoggedEvents().size());
        assertEquals(firebaseBefore + 2, FirebaseAnalytics.getInstance(activity).getLoggedEvents().size());
    }
}

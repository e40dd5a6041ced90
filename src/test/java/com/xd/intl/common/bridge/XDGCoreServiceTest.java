/*
 * Drives XDGCoreService only through the Bridge, as a game would, against the local server
 * returned by server(). setUp binds the bridge to a fresh Robolectric activity and registers the
 * core service. It also resets the EnvHelper settings that tests change (config file name, target
 * region, agreement UI), so every test starts from the default config. Answers that arrive later
 * are read with await on the list that call returns. Answers given at once are read at index 0.
 * settle runs queued work before any dialog or view is inspected.
 */
package com.xd.intl.common.bridge;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import com.tds.common.bridge.Bridge;
import com.xd.intl.common.R;
import com.xd.intl.common.utils.EnvHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XDGCoreServiceTest {
    private static final String CORE = "XDGCoreService";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Called first so the server is up before initSDK fetches its config; tests reach it again
        // through server() to set fields and read the request log.
        server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge is bound to the activity before any service is registered or called; every
        // dialog is later looked up in this activity's fragment manager.
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        // Null restores the shipped config file and no target region; the agreement UI is switched
        // back on because EnvHelper keeps these settings across tests, so disableAgreementUI in
        // one test would otherwise carry into the next.
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        EnvHelper.setAgreementUIEnable(true);
    }

    /**
     * Runs initSDK with no arguments, waits for its answer and parses it, for tests that only need
     * a finished init.
     */
    private JSONObject init() throws Exception {
        return new JSONObject(await(call(CORE, "initSDK", null)));
    }

    @Test
    public void initReadsConfigFileAndServerConfig() throws Exception {
        JSONObject answer = init();

        assertTrue(answer.getBoolean("success"));
        assertFalse(answer.has("message"));
        JSONObject info = answer.getJSONObject("configInfo");
        assertEquals("1", info.getString("region"));
        assertEquals("tap-client", info.getString("clientId"));
        assertEquals("default", info.getJSONObject("dbConfig").getString("channel"));
        // isInitialized answers synchronously, as the string true.
        assertEquals("true", call(CORE, "isInitialized", null).get(0));
        // Init also asked the server for its config: the request log holds a GET to the config
        // path with clientId intl-client, while the answer's configInfo reports tap-client.
        assertTrue(server().requests().stream().anyMatch(r -> r.startsWith("GET /api/init/v1/config")
                && r.contains("clientId=intl-client")));
    }

    @Test
    public void missingConfigFileFailsWithMessage() throws Exception {
        call(CORE, "updateConfigFileName", "{\"updateConfigFileName\":\"Missing.json\"}");
        // Renaming alone is not enough: XDConfigManager is initialised again so it tries to read
        // Missing.json, with an empty callback; initSDK then fails with a message naming the file.
        com.xd.intl.common.utils.XDConfigManager.getInstance().init(activity, null, () -> { });

        JSONObject answer = init();

        assertFalse(answer.getBoolean("success"));
        assertTrue(answer.getString("message").contains("Missing.json"));
    }

    @Test
    public void regionNeedingAgreementShowsItUntilAgreed() throws Exception {
        // A new agreement version on every run, so no agreement from an earlier run counts as
        // already accepted.
        server().agreementVersion = "kr-" + System.nanoTime();
        call(CORE, "setTargetCountryOrRegion", "{\"setTargetCountryOrRegion\":\"KR\"}");
        // Not awaited yet: init answers only after the agreement is accepted, so its list is read
        // after the click below.
        List<String> answers = call(CORE, "initSDK", null);
        settle();

        Fragment dialog = activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment");
        assertNotNull(dialog);
        TextView agree = dialog.getView().findViewById(R.id.tv_right_button);
        // Agree starts disabled; the test ticks the first option checkbox before clicking it.
        assertFalse(agree.isEnabled());
        ((android.widget.CheckBox) ((android.widget.LinearLayout) dialog.getView()
                .findViewById(R.id.ll_options_container)).getChildAt(0)).setChecked(true);
        agree.performClick();

        assertTrue(new JSONObject(await(answers)).getBoolean("success"));
        // After agreeing, the region's list has terms first, and showDetailAgreement with that
        // type opens it in XDWebBridgeFragment.
        JSONObject list = new JSONObject(await(call(CORE, "getAgreementList", null)));
        assertEquals("terms", list.getJSONArray("list").getJSONObject(0).getString("type"));
        call(CORE, "showDetailAgreement", "{\"showDetailAgreement\":\"terms\"}");
        settle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));
    }

    @Test
    public void declinedAgreementRunsTheExitHandler() throws Exception {
        server().agreementVersion = "kr-" + System.nanoTime();
        call(CORE, "setTargetCountryOrRegion", "{\"setTargetCountryOrRegion\":\"KR\"}");
        // The exit handler is registered before init, so it is in place when the player declines;
        // its list receives the exit answer.
        List<String> exit = call(CORE, "setExitHandler", null);
        List<String> answers = call(CORE, "initSDK", null);
        // Settles up to 40 rounds until the agreement dialog exists, since init must fetch the
        // agreement before showing it.
        for (int i = 0; i < 40 && activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment") == null; i++) {
            settle();
        }

        // The left button declines, which opens the tips dialog instead of ending the flow.
        activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment").getView()
                .findViewById(R.id.tv_left_button).performClick();
        settle();
        android.view.View tips = activity.getFragmentManager().findFragmentByTag("UncheckAgreementTipsDialogFragment").getView();
        assertEquals("You can only play after you accept the agreements.", ((TextView) tips.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals("Exit game", ((TextView) tips.findViewById(R.id.btn_disagree)).getText().toString());
        // Exit game runs the handler, which answers {"exit":"yes"} on setExitHandler's list, and
        // init then answers with success false.
        tips.findViewById(R.id.btn_disagree).performClick();

        assertEquals("{\"exit\":\"yes\"}", await(exit));
        assertFalse(new JSONObject(await(answers)).getBoolean("success"));
    }

    @Test
    public void disabledAgreementUiSkipsTheScreen() throws Exception {
        server().agreementVersion = "kr-" + System.nanoTime();
        call(CORE, "setTargetCountryOrRegion", "{\"setTargetCountryOrRegion\":\"KR\"}");
        // Even with region KR and a new agreement version, turning the UI off lets init succeed
        // with no agreement dialog added.
        call(CORE, "disableAgreementUI", null);

        assertTrue(init().getBoolean("success"));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment"));
    }

    @Test
    public void queriesAnswerFromState() throws Exception {
        init();
        assertEquals("6.28.2", call(CORE, "getSDKVersionName", null).get(0));
        // The device id is stable: two calls give the same value.
        String did = call(CORE, "getDid", null).get(0);
        assertEquals(did, call(CORE, "getDid", null).get(0));
        JSONObject region = new JSONObject(await(call(CORE, "getRegionInfo", null)));
        assertNotNull(region.getJSONObject("info").getString("timeZone"));
        // langType 5 is mapped by Lang.langDefToLocale, and Res then reports that locale.
        call(CORE, "setLanguage", "{\"langType\":5}");
        assertEquals(com.xd.intl.common.base.Lang.langDefToLocale(5), com.xd.intl.common.utils.Res.INSTANCE.getLang());
        // Debug mode is an int flag: 1 turns log debugging on and 0 turns it off.
        call(CORE, "setDebugMode", "{\"setDebugMode\":1}");
        assertTrue(EnvHelper.isLogDebuggable());
        call(CORE, "setDebugMode", "{\"setDebugMode\":0}");
        assertFalse(EnvHelper.isLogDebuggable());
    }

    @Test
    public void reportOpensTheReportPageAndStoreReviewTheStore() throws Exception {
        init();
        call(CORE, "report", "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        settle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));

        call(CORE, "storeReview", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void showLoadingAndHideLoading() throws Exception {
        call(CORE, "showLoading", null);
        settle();
        // Loading works without init; the same dialog instance is checked again after hideLoading.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        call(CORE, "hideLoading", null);
        settle();
        assertFalse(loading.isShowing());
    }
}

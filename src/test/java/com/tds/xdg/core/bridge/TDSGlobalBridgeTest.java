/*
 * Robolectric tests drive the global SDK's core and login services through the shared Bridge
 * singleton, using JSON commands of the form {service, method, args}. Every answer the bridge
 * sends back is appended to answers. A caller finds its reply by noting the list size before
 * sending and waiting for the list to grow. Each test first initialises the SDK through the
 * bridge, then signs in through the sign-in screen, by login type, or through TwitterAuthActivity.
 * The XDGServer is marked available and reset in setUp.
 */
package com.tds.xdg.core.bridge;

import static com.jallatec.oversea.TDSGCoreTest.pauseBetweenTaps;
import static com.jallatec.oversea.TDSGCoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tds.common.bridge.Bridge;
import com.tds.xdg.authorization.signin.bridge.TwitterAuthActivity;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.facebook.login.LoginManager;
import com.tds.xdg.server.XDGServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The global SDK's bridge services as Unity calls them through TapTap's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSGlobalBridgeTest {

    private Activity activity;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        XDGServer server = XDGServer.start();
        server.available = true;
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bridge is a singleton. init binds it to this test's new activity, and the services are
        // registered again for every test.
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new TDSGlobalCoreServiceImpl());
        Bridge.getInstance().register(new TDSGlobalLoginServiceImpl());
    }

    /** Facebook's signed-in account is process-wide; it is left signed out for the next test. */
    @After
    public void tearDown() {
        LoginManager.getInstance().logOut();
    }

    /**
     * args is spliced in as raw JSON, so it must be a valid JSON value such as "{}". The reply is
     * taken as the first answer added after sending, so only one answered call may be in flight at
     * a time.
     */
    private JSONObject call(String service, String method, String args) throws Exception {
        int before = answers.size();
        Bridge.getInstance().execCommand("{\"service\":\"" + service + "\",\"method\":\"" + method + "\",\"args\":" + args + "}",
                result -> answers.add(result));
        waitFor(() -> answers.size() > before);
        return new JSONObject(answers.get(before));
    }

    private void init() throws Exception {
        assertTrue(call("TDSGlobalCoreService", "initTDSGlobalSDK", "{}").getBoolean("success"));
    }

    @Test
    public void loginShowsTheSignInScreenAndAnswersTheUserWithItsToken() throws Exception {
        init();
        int before = answers.size();
        // Sent without args. login answers only after the user acts on the screen, so call()
        // cannot be used here.
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalLoginService\",\"method\":\"login\"}", answers::add);
        // Waits for both the fragment and its view, because the Guest button is looked up inside
        // that view.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG) != null
                && activity.getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG).getView() != null);
        pauseBetweenTaps();
        activity.getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG).getView()
                .findViewWithTag("Guest").performClick();
        waitFor(() -> answers.size() > before);
        JSONObject user = new JSONObject(answers.get(before)).getJSONObject("user");
        // Clicking the view tagged Guest yields loginType 7 and a token with a non-empty macKey.
        // getUser must then return the same userId.
        assertEquals(7, user.getInt("loginType"));
        assertFalse(user.getJSONObject("token").getString("macKey").isEmpty());

        JSONObject got = call("TDSGlobalLoginService", "getUser", "{}");
        assertEquals(user.getLong("userId"), got.getJSONObject("user").getLong("userId"));
    }

    @Test
    public void loginByTypeSignsInWithoutTheScreenAndLogoutReachesTheStatusCallback() throws Exception {
        init();
        JSONObject user = call("TDSGlobalLoginService", "loginByType", "{\"loginByType\":4}").getJSONObject("user");
        assertEquals(4, user.getInt("loginType"));

        int before = answers.size();
        // The status callback is registered and logout is sent straight after it. logout passes no
        // answer callback, so the first new answer is the status change.
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalLoginService\",\"method\":\"addUserStatusChangeCallback\"}", answers::add);
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalLoginService\",\"method\":\"logout\"}", null);
        waitFor(() -> answers.size() > before);
        assertEquals(0x9001, new JSONObject(answers.get(before)).getInt("code"));
        // After logout, getUser answers with an "error" key instead of a user.
        assertTrue(call("TDSGlobalLoginService", "getUser", "{}").has("error"));
    }

    @Test
    public void loginByTypeTwitterSignsInThroughTwitterAndAnswersTheUser() throws Exception {
        init();
        int before = answers.size();
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalLoginService\",\"method\":\"loginByType\",\"args\":{\"loginByType\":6}}",
                answers::add);
        // Robolectric only records started activities. The test therefore builds
        // TwitterAuthActivity from the recorded intent, and its setup completes the type 6
        // sign-in.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterAuthActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(TwitterAuthActivity.class, started).setup();
        waitFor(() -> answers.size() > before);
        assertEquals(6, new JSONObject(answers.get(before)).getJSONObject("user").getInt("loginType"));
    }

    @Test
    public void userCenterOpensTheAccountSafeScreen() throws Exception {
        init();
        call("TDSGlobalLoginService", "loginByType", "{\"loginByType\":7}");
        // userCenter runs for the user signed in just before. The test passes once the
        // account-safe fragment has been added.
        Bridge.getInstance().execCommand("{\"service\":\"TDSGlobalLoginService\",\"method\":\"userCenter\"}", null);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG) != null);
    }
}

/*
 * Covers the XDGLoginService bridge methods against the shared server. Each test starts with no
 * Facebook or TapTap token and initializes the SDK. It then calls login methods, parses their JSON
 * answers and, for the login screen, inspects the dialog opened on the activity.
 */
package com.xd.intl.account.unitybridge;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.common.bridge.Bridge;
import com.xd.intl.common.R;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XDGLoginServiceTest {
    private static final String LOGIN = "XDGLoginService";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.taptap.sdk.TapLoginHelper.logout();
        server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));
        Thread.sleep(600);
    }

    @Test
    public void guestLoginByTypeSignsInAndGetUserFollows() throws Exception {
        // Guest sign-in answers a user carrying its loginType and a token kid. getUser then
        // returns the same userId.
        JSONObject user = new JSONObject(await(call(LOGIN, "loginByType", "{\"typeName\":\"Guest\"}"))).getJSONObject("user");

        assertEquals("Guest", user.getString("loginType"));
        assertNotNull(user.getJSONObject("token").getString("kid"));
        JSONObject again = new JSONObject(await(call(LOGIN, "getUser", null))).getJSONObject("user");
        assertEquals(user.getString("userId"), again.getString("userId"));
    }

    @Test
    public void loginShowsTheEntriesAndTheChosenOneSignsIn() throws Exception {
        // loginConfigName lists entries split by commas. "Nowhere" gives no button, so only the
        // guest entry remains.
        List<String> answers = call(LOGIN, "login", "{\"loginConfigName\":\"Guest, Nowhere\"}");
        settle();

        Fragment dialog = activity.getFragmentManager().findFragmentByTag("AccountSignInDialogFragment");
        ViewGroup entries = dialog.getView().findViewById(R.id.ll_login_entries_layout);
        assertEquals(1, entries.getChildCount());
        entries.getChildAt(0).performClick();

        assertEquals("Guest", new JSONObject(await(answers)).getJSONObject("user").getString("loginType"));
    }

    @Test
    public void theSignInButtonsNameTheirEntries() throws Exception {
        call(LOGIN, "login", "{\"loginConfigName\":\"Guest, Facebook\"}");
        settle();

        ViewGroup entries = activity.getFragmentManager().findFragmentByTag("AccountSignInDialogFragment").getView()
                .findViewById(R.id.ll_login_entries_layout);
        // Buttons follow the config order, and each one's first child holds its "Sign in with"
        // label.
        assertEquals("Sign in with Guest", ((TextView) ((ViewGroup) entries.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Sign in with Facebook", ((TextView) ((ViewGroup) entries.getChildAt(1)).getChildAt(0)).getText().toString());
    }

    @Test
    public void closingTheSignInScreenAnswersTheCancelError() throws Exception {
        List<String> answers = call(LOGIN, "login", "{\"loginConfigName\":\"Guest\"}");
        settle();

        activity.getFragmentManager().findFragmentByTag("AccountSignInDialogFragment").getView()
                .findViewById(R.id.iv_close).performClick();

        // Closing the screen answers error code 4099 and no user.
        JSONObject answer = new JSONObject(await(answers));
        assertFalse(answer.has("user"));
        assertEquals(4099, answer.getJSONObject("error").getInt("code"));
    }

    @Test
    public void logoutTellsTheStatusListenersAndForgetsTheUser() throws Exception {
        await(call(LOGIN, "loginByType", "{\"typeName\":\"Guest\"}"));
        // No await here: the status events are read straight after logout, without running the
        // looper.
        List<String> status = call(LOGIN, "addUserStatusChangeCallback", null);

        call(LOGIN, "logout", null);

        assertEquals(0x9001, new JSONObject(status.get(0)).getInt("code"));
        JSONObject answer = new JSONObject(await(call(LOGIN, "getUser", null)));
        assertFalse(answer.has("user"));
        // After logout, getUser answers error 4101 and no user.
        assertEquals(4101, answer.getJSONObject("error").getInt("code"));
    }

    @Test
    public void tokenQueriesAndTapSessionFollowTheSignIn() throws Exception {
        String userId = new JSONObject(await(call(LOGIN, "loginByType", "{\"typeName\":\"Guest\"}")))
                .getJSONObject("user").getString("userId");

        // The server derives the session token as "st-" plus the userId. A guest has no active
        // TapTap token, and getFacebookToken answers error code "-1" as a string.
        assertEquals("st-" + userId, new JSONObject(await(call(LOGIN, "syncTDSAccount", null))).getString("sessionToken"));
        assertEquals("{\"success\":false}", await(call(LOGIN, "isTokenActiveWithType", "{\"typeName\":\"TapTap\"}")));
        assertEquals("-1", new JSONObject(await(call(LOGIN, "getFacebookToken", null))).getJSONObject("error").getString("code"));
    }

    @Test
    public void accountCancellationOpensItsPage() throws Exception {
        await(call(LOGIN, "loginByType", "{\"typeName\":\"Guest\"}"));

        call(LOGIN, "accountCancellation", null);
        settle();

        Fragment page = activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        // The cancellation page is a web fragment that loads the server's /logout path with a did
        // parameter.
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.getView()
                .findViewById(R.id.containerWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().url() + "/logout?") && url.contains("did="));
    }
}

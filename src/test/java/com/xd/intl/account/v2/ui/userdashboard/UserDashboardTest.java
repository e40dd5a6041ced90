/*
 * Tests the user dashboard web page. setUp signs in as a guest. open() launches the dashboard the
 * way its launcher does, builds the started activity and runs the looper for about 4 s while the
 * server hands out a web code. The server's webCodes map each code to a userId, and the tests use
 * it to check the loaded URL, the injected bridge environment, the bind list and the close action.
 * Without a user, the error view shows and a retry requests no code.
 */
package com.xd.intl.account.v2.ui.userdashboard;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.tds.common.bridge.Bridge;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.R;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UserDashboardTest {
    private Activity host;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(host);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        await(call("XDGCoreService", "initSDK", null));
        Thread.sleep(600);
        userId = new JSONObject(await(call("XDGLoginService", "loginByType", "{\"typeName\":\"Guest\"}")))
                .getJSONObject("user").getString("userId");
    }

    /** Opens the dashboard as its launcher does and waits until its code request is answered. */
    private UserDashboardActivity open() throws Exception {
        // The RoleInfo's role name shows up in the loaded URL as roleName=Hero.
        UserDashboardActivity.Companion.launchActivity(host, new RoleInfo("s1", "r1", "Hero"));
        UserDashboardActivity page = Robolectric.buildActivity(UserDashboardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Eight settle rounds of about half a second each.
        for (int i = 0; i < 8; i++) {
            settle();
        }
        return page;
    }

    @Test
    public void dashboardLoadsWithTheUsersSessionCodeAndItsCloseActionEndsIt() throws Exception {
        UserDashboardActivity page = open();
        WebView web = page.findViewById(R.id.web_container);
        ShadowWebView shadow = shadowOf(web);

        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().url() + "/personal-info?") && url.contains("roleName=Hero"));
        String code = null;
        // Picks the code issued for this user; if there are several, the last one found wins.
        for (java.util.Map.Entry<String, String> e : server().webCodes.entrySet()) {
            if (e.getValue().equals(userId)) {
                code = e.getKey();
            }
        }
        // the page starts: the user's code goes into its bridge environment
        shadow.getWebViewClient().onPageStarted(web, url, null);
        // The page start must inject the user's code as authCode.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("authCode = '" + code + "'"));
        // what the page lists with that code: the guest entry bound, TapTap not
        JSONArray binds;
        // Fetches the bind list straight from the server with that code. Index 6 is the guest
        // entry and index 0 TapTap.
        try (InputStream in = new URL(server().url() + "/api/account/v1/web/bind/list?code=" + code).openStream()) {
            binds = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(1, binds.getJSONObject(6).getInt("status"));
        assertEquals(0, binds.getJSONObject(0).getInt("status"));

        ((ICommonJSInterface) shadow.getJavascriptInterface("xd_android")).methodInvoke("{\"name\":\"action_close\"}");
        // The page's JS interface handles action_close by finishing the activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutASignedInUserTheErrorViewShowsAndAsksAgain() throws Exception {
        call("XDGLoginService", "logout", null);
        // Counts codes before opening; an unchanged count afterwards shows no code was requested.
        int asked = server().webCodes.size();

        UserDashboardActivity page = open();

        View error = page.findViewById(R.id.ll_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf((WebView) page.findViewById(R.id.web_container)).getLastLoadedUrl());
        // Clicking hides the error view. It comes back after the retry because there is still no
        // user.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        for (int i = 0; i < 8; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(asked, server().webCodes.size());
    }
}

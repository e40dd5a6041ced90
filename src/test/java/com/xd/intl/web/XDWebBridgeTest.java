/*
 * Drives a web page's JavaScript bridge end to end under Robolectric. setUp initialises the core
 * service through Bridge, opens the "/report" page of the test server in an XDWebBridgeFragment
 * and takes the object the WebView registered as "xd_jsbridge". Each test calls that object's
 * handler with a function name, a JSON argument string and a callback id, settles the main looper,
 * then reads the reply from the last JavaScript the WebView evaluated, decoded from Base64 so
 * asserts can search the JSON for the callback id and result codes. Tests that reach login,
 * tracking or account screens first register further services or config.
 */
package com.xd.intl.web;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.tds.common.bridge.Bridge;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.R;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.intl.common.ui.WebFuncCustomTabActivity;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.web.bean.WebParams;
import com.xd.intl.web.bridge.WebBridgeJavascriptImpl;
import com.xd.thrid.track.XDThirdTrackCore;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XDWebBridgeTest {
    private Activity activity;
    /**
     * The WebView inside the bridge fragment, found by its containerWebView id; its shadow records
     * every script the bridge evaluates.
     */
    private XDBridgeWebView webView;
    /**
     * The object the page would call as xd_jsbridge; tests call handler on it directly instead of
     * running script in the page.
     */
    private WebBridgeJavascriptImpl page;

    @Before
    public void setUp() throws Exception {
        // Called first so the test server is running before initialisation and before the page URL
        // is built from it.
        server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge needs the activity and the core service registered before
        // call("XDGCoreService", ...) can reach initSDK.
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        // Null is passed for the config file name and the region so every test initialises with
        // the same settings.
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        // await waits for the initSDK reply, so the page is opened only after initialisation has
        // finished.
        await(call("XDGCoreService", "initSDK", null));
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(server().url() + "/report").build());
        // Lets the fragment transaction and page load run on the main looper so the fragment's
        // view exists for the lookup below.
        settle();
        // If the page failed to open, findFragmentByTag gives null and this line throws instead of
        // an assertion failing.
        webView = activity.getFragmentManager().findFragmentByTag(XDWebBridgeFragment.TAG).getView()
                .findViewById(R.id.containerWebView);
        page = (WebBridgeJavascriptImpl) shadowOf(webView).getJavascriptInterface("xd_jsbridge");
    }

    /**
     * Settles up to 40 times until the last evaluated script carries callbackId, for replies
     * needing several passes such as server round trips. It gives up silently; the caller's
     * assertion then shows the last answer.
     */
    private void waitFor(String callbackId) throws InterruptedException {
        for (int i = 0; i < 40 && !lastAnswer().contains(callbackId); i++) {
            settle();
        }
    }

    /** What the page got last, as the JSON the bridge sent. */
    private String lastAnswer() {
        // Only the most recent evaluation is kept, so an answer must be read before another
        // handler call replaces it.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null) {
            return "";
        }
        // The payload sits between the first "('" and the last "')" of the script; for a script
        // f('X') the substring is X.
        String b64 = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        // NO_WRAP matches a payload without line breaks, and decoding as UTF-8 keeps non-ASCII
        // text in replies intact.
        return new String(Base64.decode(b64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    @Test
    public void pageStoresAndReadsBackThroughTheWebFunctions() throws Exception {
        // Both calls are queued before one settle; the get must see the value the put stored, so
        // the test relies on them running in call order.
        page.handler("put", "{\"key\":\"level\",\"value\":\"7\"}", "cb1");
        page.handler("get", "{\"key\":\"level\"}", "cb2");
        settle();

        String answer = lastAnswer();
        // Passing answer as the message prints the decoded reply when the check fails.
        assertTrue(answer, answer.contains("cb2") && answer.contains("\"value\":\"7\""));
    }

    @Test
    public void unknownFunctionIsAnsweredNotFound() throws Exception {
        // A name the bridge has no function for is still answered under its callback id rather
        // than left without reply.
        page.handler("noSuchFunction", "{}", "cb3");
        settle();

        String answer = lastAnswer();
        assertTrue(answer, answer.contains("cb3") && answer.contains("METHOD_NOT_FOUND"));
    }

    @Test
    public void pageSignsInThroughTheAccountModule() throws Exception {
        // Runs any main-looper work left over from setUp before the sign-in starts.
        settle();
        // Guest sign-in goes through the account module and the server, so the reply can take
        // several settles; waitFor covers that.
        page.handler("auth", "{\"loginEntryType\":\"Guest\"}", "cb4");
        waitFor("cb4");

        String answer = lastAnswer();
        assertTrue(answer, answer.contains("cb4") && answer.contains("METHOD_INVOKE_SUCCESS"));
        // getUserInfo runs after the sign-in and must return the signed-in user's userId.
        page.handler("getUserInfo", "{}", "cb5");
        settle();
        assertTrue(lastAnswer().contains("cb5") && lastAnswer().contains("userId"));
    }

    @Test
    public void pageRequestsTheSdkServerThroughItsClient() throws Exception {
        // A relative url is sent to the SDK server through the bridge's client; the server answers
        // countryCode kr with region KR.
        page.handler("httpRequest", "{\"requestType\":\"GET\",\"url\":\"api/init/v1/config\",\"params\":{\"countryCode\":\"kr\"}}", "h1");
        waitFor("h1");
        assertTrue(lastAnswer(), lastAnswer().contains("\"region\":\"KR\"") && lastAnswer().contains("METHOD_INVOKE_SUCCESS"));

        page.handler("httpRequest", "{\"requestType\":\"POST\",\"url\":\"api/init/v1/device/preferences\",\"params\":{\"pushToken\":\"t-7\"}}", "h2");
        waitFor("h2");
        assertTrue(lastAnswer(), lastAnswer().contains("\"status\":true"));
        // The test server records each device preferences body; the latest one must carry the
        // pushToken the page sent.
        List<JsonObject> sent = server().devicePreferences;
        assertEquals("t-7", sent.get(sent.size() - 1).get("pushToken").getAsString());

        // An unknown path comes back as METHOD_INVOKE_FAILED carrying the server's error text, not
        // as a thrown error.
        page.handler("httpRequest", "{\"requestType\":\"GET\",\"url\":\"api/no/such\"}", "h3");
        waitFor("h3");
        assertTrue(lastAnswer(), lastAnswer().contains("METHOD_INVOKE_FAILED") && lastAnswer().contains("no such endpoint"));
    }

    @Test
    public void pageLogsAndToasts() throws Exception {
        // Clears earlier log items so only this test's WARN line can satisfy the check.
        ShadowLog.clear();
        page.handler("log", "{\"logLevel\":\"WARN\",\"text\":\"page warns\"}", "l1");
        page.handler("toast", "{\"message\":\"Saved\"}", "t1");
        settle();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any WARN item with exactly the page's text counts; all other log items are ignored.
            logged |= item.type == android.util.Log.WARN && "page warns".equals(item.msg);
        }
        assertTrue(logged);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageShowsAndHidesTheLoading() throws Exception {
        // The assertions read the latest dialog, so the show and the hide must act on the same
        // dialog.
        page.handler("loading", "{\"show\":true}", "g1");
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.handler("loading", "{\"show\":false}", "g2");
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a duration of 2 the dialog hides itself: idling the main looper for two seconds
        // runs the delayed hide without a second call.
        page.handler("loading", "{\"show\":true,\"duration\":2}", "g3");
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageSetsItsTitleBarAndClosesItself() throws Exception {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(XDWebBridgeFragment.TAG);
        page.handler("navigation", "{\"visible\":true,\"title\":\"Report\"}", "u1");
        // visible false hides the close button; INVISIBLE means it keeps its place in the layout.
        // The duration is not checked here.
        page.handler("closeButton", "{\"visible\":false,\"duration\":60}", "u2");
        // The hex string is parsed into an opaque red, compared with Color.RED on the root
        // container's background.
        page.handler("backgroundColor", "{\"backgroundColor\":\"#FF0000\"}", "u3");
        settle();

        View root = fragment.getView();
        assertEquals("Report", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.iv_close).getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) root.findViewById(R.id.rl_root_container).getBackground()).getColor());

        // closePage removes the fragment, so looking it up by tag afterwards gives null.
        page.handler("closePage", "{}", "u4");
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag(XDWebBridgeFragment.TAG));
    }

    @Test
    public void pageOpensPagesInPlaceInANewPageAndInTheBrowser() throws Exception {
        // newPage adds a second bridge fragment on top of the first rather than replacing it, so
        // the fragment count becomes 2.
        page.handler("openPage", "{\"type\":\"newPage\",\"url\":\"" + server().url() + "/agreement/terms\"}", "o1");
        settle();
        assertEquals(2, activity.getFragmentManager().getFragments().size());

        // openBrowser without overlayMode starts an ACTION_VIEW intent carrying the url.
        page.handler("openPage", "{\"type\":\"openBrowser\",\"url\":\"https://example.com/news\"}", "o2");
        settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        // With overlayMode the intent targets WebFuncCustomTabActivity, which in turn starts the
        // viewer with the url as data; building that activity from the intent shows what it
        // starts.
        page.handler("openPage", "{\"type\":\"openBrowser\",\"overlayMode\":true,\"url\":\"https://example.com/faq\"}", "o3");
        settle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebFuncCustomTabActivity.class.getName(), tab.getComponent().getClassName());
        Activity trampoline = Robolectric.buildActivity(WebFuncCustomTabActivity.class, tab).setup().get();
        Intent shown = shadowOf(trampoline).getNextStartedActivity();
        assertEquals("https://example.com/faq", shown.getDataString());

        // a page replaced by one from a host outside the config's white list may call nothing
        String outside = server().url().replace("127.0.0.1", "localhost") + "/report";
        page.handler("openPage", "{\"type\":\"replace\",\"url\":\"" + outside + "\"}", "o4");
        settle();
        assertEquals(outside, webView.getUrl());
        // After the switch even a plain get is refused and answered with the white-list error
        // under its callback id.
        page.handler("get", "{\"key\":\"level\"}", "o5");
        settle();
        assertTrue(lastAnswer(), lastAnswer().contains("o5") && lastAnswer().contains("host not in white list"));
    }

    @Test
    public void pageTellsTheGameTheUserStatus() throws Exception {
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        // call returns the list the game's status callback fills; its first entry is read after
        // the page reports.
        List<String> status = call("XDGLoginService", "addUserStatusChangeCallback", null);

        // The page's userStatus and message reach the game as the code and message fields of the
        // JSON the test parses below.
        page.handler("registerUserStatusListener", "{\"userStatus\":4097,\"message\":\"GOOGLE\"}", "s1");
        settle();

        JSONObject change = new JSONObject(status.get(0));
        assertEquals(4097, change.getInt("code"));
        assertEquals("GOOGLE", change.getString("message"));
    }

    @Test
    public void pageTracksEventsThroughTheTrackers() throws Exception {
        // The dev key is set on the config before the tracker init so the init sees a configured
        // AppsFlyer tracker.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        config.appsFlyerConfig = new AppsFlyerConfig();
        config.appsFlyerConfig.devKey = "af-key";
        XDThirdTrackCore.getInstance().init(activity);

        page.handler("trackEvent", "{\"trackEvent\":\"open_news\",\"eventsMap\":{\"tab\":\"events\"}}", "k1");
        settle();

        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        // Only the newest logged event is checked, so events logged earlier do not matter.
        AppsFlyerLib.Event event = events.get(events.size() - 1);
        // Name and map are joined by toString, so eventsMap {"tab":"events"} must arrive as
        // {tab=events}.
        assertEquals("open_news {tab=events}", event.name + " " + event.values);
    }

    @Test
    public void pageBindsAPhoneToTheSignedInUser() throws Exception {
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        // The user is signed in as Guest first, since the phone is bound to that signed-in
        // account.
        await(call("XDGLoginService", "loginByType", "{\"typeName\":\"Guest\"}"));

        page.handler("bind", "{\"loginEntryType\":\"Phone\"}", "b1");
        settle();
        // bind opens the phone sign-in screen as a child fragment of SignInFragment; its view
        // holds the phone and code inputs.
        View dialog = ((Fragment) activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG))
                .getChildFragmentManager().findFragmentByTag("PhoneVerificationCodeSignInFragment").getView();
        ((EditText) dialog.findViewById(com.xd.intl.account.R.id.et_phone_num_input)).setText("13700000000");
        // Next step asks the server for a code; the loop settles until the server has recorded one
        // under the key "86 13700000000".
        dialog.findViewById(com.xd.intl.account.R.id.btn_next_step).performClick();
        for (int i = 0; i < 40 && !server().codes.containsKey("86 13700000000"); i++) {
            settle();
        }
        ((EditText) dialog.findViewById(com.xd.intl.account.R.id.et_verify_code_input))
                .setText(server().codes.get("86 13700000000"));
        // Filling in the code completes the bind without a button press; waitFor then waits for
        // the reply under b1.
        waitFor("b1");

        assertTrue(lastAnswer(), lastAnswer().contains("METHOD_INVOKE_SUCCESS") && lastAnswer().contains("\"success\":true"));
        // The server keeps the bound account under the key "8:86 13700000000".
        assertTrue(server().accounts.containsKey("8:86 13700000000"));
    }

    @Test
    public void pageReadsTheDeviceAndCopiesText() throws Exception {
        // deviceInfo must report Android as platform and include a did field; the did value itself
        // is not checked.
        page.handler("deviceInfo", "{}", "d1");
        settle();
        assertTrue(lastAnswer(), lastAnswer().contains("\"platform\":\"Android\"") && lastAnswer().contains("\"did\":\""));

        // clipboard sets the text as the primary clip and still answers under d2.
        page.handler("clipboard", "{\"text\":\"CODE-42\"}", "d2");
        settle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(lastAnswer(), lastAnswer().contains("d2") && lastAnswer().contains("METHOD_INVOKE_SUCCESS"));
    }
}

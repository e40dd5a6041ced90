/*
 * Robolectric tests that drive the passport's game activity through init, the sign-in screen and
 * its entries, account binding, the user center and bug report pages, and the push pull job. The
 * game side is a local PassportServer started for each test with one game and key, and it records
 * requests so tests can count calls. PassportHost helpers launch and initialise the activity,
 * reach its sign-in screen, tap and type into views by id name, and poll with until. A finished
 * sign-in is read back from the last message sent to the game; signedIn parses its JSON argument
 * after the screen finishes. Facebook's login state outlives each test, so it is logged out in
 * teardown.
 */
package com.belnoro.ro.and;

import static com.belnoro.ro.and.PassportHost.GAME;
import static com.belnoro.ro.and.PassportHost.KEY;
import static com.belnoro.ro.and.PassportHost.id;
import static com.belnoro.ro.and.PassportHost.initialised;
import static com.belnoro.ro.and.PassportHost.lastMessage;
import static com.belnoro.ro.and.PassportHost.launch;
import static com.belnoro.ro.and.PassportHost.settle;
import static com.belnoro.ro.and.PassportHost.signInScreen;
import static com.belnoro.ro.and.PassportHost.tap;
import static com.belnoro.ro.and.PassportHost.type;
import static com.belnoro.ro.and.PassportHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.server.PassportServer;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.pull.PullJobService;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The passport: init, the sign-in screen and its ways in, account info and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class PassportSignInTest {
    private PassportServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so accounts and requests never carry over between tests.
        server = new PassportServer();
        // The game and its key must be registered before start, since init requests signed with
        // that key are the only ones answered.
        server.addGame(GAME, KEY);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The Facebook stand-in keeps the signed-in user for the process, as the SDK keeps it for the app.
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    private static JSONObject signedIn(Activity screen) throws Exception {
        // The screen finishing is the signal that sign-in ended. Only then is the last message
        // read; it must be the TXWY.TXWYDidPassport call.
        until(screen::isFinishing);
        String msg = lastMessage();
        assertTrue(msg, msg.startsWith("TXWY.TXWYDidPassport("));
        // The JSON sits between the prefix and the closing parenthesis. For example,
        // 'TXWY.TXWYDidPassport({"uid":5})' yields {"uid":5}.
        return new JSONObject(msg.substring("TXWY.TXWYDidPassport(".length(), msg.length() - 1));
    }

    @Test
    public void initSdkKeepsTheGameAndReadsThePassportConfig() {
        server.setPubkey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest");
        OverSeaActivity activity = initialised();
        // App id, key, fuid and language are asserted as soon as initialised returns; only the
        // public key is polled for below.
        assertEquals(GAME, SP.getString(activity, Constants.APPID, ""));
        assertEquals(KEY, SP.getString(activity, Constants.APPKEY, ""));
        assertEquals("wegames_ro_gp", SP.getString(activity, Constants.FUID, ""));
        assertEquals("tw", SP.getString(activity, Constants.LANGUAGE, ""));
        // The server only answers a request signed with the game's key; the key comes in its own answer.
        until(() -> !SP.getString(activity, Constants.PUBKEY, "").isEmpty());
        assertEquals("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtest", SP.getString(activity, Constants.PUBKEY, ""));
    }

    @Test
    public void accountSignInChecksFieldsAndPassword() throws Exception {
        server.addAccount(GAME, "player1", "secret1");
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        assertNotNull(screen.findViewById(id("iv_guest_login")));
        tap(screen, "iv_login");

        // Each missing field is reported by toast, the account before the password.
        tap(screen, "btn_submit");
        assertEquals("Please enter the account", ShadowToast.getTextOfLatestToast());
        type(screen, "et_input_username", "player1");
        tap(screen, "btn_submit");
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        type(screen, "et_input_password", "wrong");
        tap(screen, "btn_submit");
        // The wrong-password toast comes only after the server answers, so it is polled; the
        // screen must stay open afterwards.
        until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, "et_input_password", "secret1");
        tap(screen, "btn_submit");
        JSONObject info = signedIn(screen);
        assertEquals("player1", info.getString("uname"));
        // The uid handed to the game is the one the server gave the account.
        assertEquals(server.account("player1").uid, info.getInt("uid"));
        assertFalse(info.getBoolean("isGuest"));
    }

    @Test
    public void guestSignInGivesAGuestAccount() throws Exception {
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        assertTrue(signedIn(screen).getBoolean("isGuest"));
    }

    @Test
    public void termsComeFirstThenRegisterSignsTheNewAccountIn() throws Exception {
        OverSeaActivity activity = initialised();
        // Clearing the stored flag makes the sign-in screen ask for the terms again.
        SP.putBoolean(activity, Constants.TERMS_AGREE, false);
        MainActivity screen = signInScreen(activity);
        tap(screen, "btnAgree");
        // Agreeing with one or no box checked is refused; both boxes must be checked.
        assertEquals("Please agree to both terms first", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(id("cbTerms1"))).setChecked(true);
        ((CheckBox) screen.findViewById(id("cbTerms2"))).setChecked(true);
        tap(screen, "btnAgree");
        assertTrue(SP.getBoolean(activity, Constants.TERMS_AGREE, false));

        tap(screen, "iv_login");
        type(screen, "et_input_username", "newplayer");
        type(screen, "et_input_password", "pw123");
        // Registering both creates the account on the server and signs it in.
        tap(screen, "btn_register");
        assertEquals("newplayer", signedIn(screen).getString("uname"));
        assertNotNull(server.account("newplayer"));
    }

    @Test
    public void aGuestBindsAFacebookAccount() throws Exception {
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        int guest = signedIn(screen).getInt("uid");

        CometPassport.guestbinding(activity, "facebook");
        // The toast names the bound key after "Bound to ", for example "fb:…", and that key is
        // looked up on the server.
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Bound to fb:"));
        // The Facebook key must belong to the guest's uid, so the bind attached to the guest
        // rather than making a new account.
        assertEquals(guest, server.account(ShadowToast.getTextOfLatestToast().substring("Bound to ".length())).uid);
    }

    @Test
    public void theUserCenterPageBindsTheGoogleAccountThePlayerPicks() throws Exception {
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        int guest = signedIn(screen).getInt("uid");
        // Opens the user center for server s1, role r1 and nickname Hero, and waits for its web
        // page.
        activity.TXEnterUserCenter("s1", "r1", "Hero");
        MainActivity page = PassportHost.passportScreen(activity);
        until(() -> page.findViewById(id("wv_webview_show")) != null);

        // The cancelled pick comes first and must not reach the server, as the request count at
        // the end checks.
        pickGoogle(page, Activity.RESULT_CANCELED, null);
        pickGoogle(page, Activity.RESULT_OK, "player@gmail.example");
        until(() -> "Bound to google:player@gmail.example".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(guest, server.account("google:player@gmail.example").uid);
        // Binding the same Google account a second time is refused by the server with its own
        // toast.
        pickGoogle(page, Activity.RESULT_OK, "player@gmail.example");
        until(() -> "This account is already bound".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This account is already bound", ShadowToast.getTextOfLatestToast());
        // The cancelled pick sent nothing: two binds reached the server.
        assertEquals(2, server.requests().toString().split("/api2/wegamesbind", -1).length - 1);
    }

    /** The page's Google bind link, answered by Google's sign-in screen with the account picked (none when cancelled). */
    private static void pickGoogle(MainActivity page, int resultCode, String email) {
        android.webkit.WebView web = page.findViewById(id("wv_webview_show"));
        // Following the page's comet link starts Google's sign-in activity, which is then answered
        // below.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://sdk_guest_bind_google");
        Intent signIn = shadowOf(page).getNextStartedActivity();
        Intent answer = null;
        // A picked account answers with a success status and a GoogleSignInAccount for that email.
        // A cancel answers with no data.
        if (email != null) {
            answer = new Intent().putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)
                    .putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa("g-" + email,
                            null, email, null, null, null, null, Long.MAX_VALUE, "g-" + email, new java.util.HashSet<>()));
        }
        shadowOf(page).receiveResult(signIn, resultCode, answer);
        // Lets the bind request and its toast run before the caller polls.
        settle(0);
    }

    @Test
    public void theBindScreenBindsFacebookToTheAccountAndSignsIn() throws Exception {
        PassportServer.Account account = server.addAccount(GAME, "player2", "pw");
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        // Opens the bind page for player2's uid without a signed-in session.
        CometUtility.goToBindPage(screen, String.valueOf(account.uid), "", "Bind your account", "2");
        settle(0);
        // On this page the bind_jump_text view is gone.
        assertEquals(View.GONE, screen.findViewById(id("bind_jump_text")).getVisibility());
        tap(screen, "bind_facebook");
        // Binding Facebook from this page signs in as the account it was opened for and sends a
        // bind request.
        assertEquals("player2", signedIn(screen).getString("uname"));
        assertTrue(server.requests().toString().contains("/api2/wegamesbind"));
    }

    @Test
    public void facebookAndGoogleButtonsSignInWithThoseAccounts() throws Exception {
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_fb_login");
        assertTrue(signedIn(screen).getString("uname").startsWith("fb:"));

        // Signing out first, so a second sign-in screen opens for Google.
        activity.TXSignOut();
        screen = signInScreen(activity);
        tap(screen, "iv_gg_login");
        // The account picker answers with the player's Google account.
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.example");
        // The Google button answers through the account picker result, which carries only an
        // account name. The signed-in name becomes "google:" plus that name.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals("google:player@gmail.example", signedIn(screen).getString("uname"));
    }

    @Test
    public void thePullJobShowsTheServersPushMessageOnceAndNeverAFailedAnswer() throws Exception {
        server.setPushMessage(GAME, "Double drops this weekend");
        OverSeaActivity activity = initialised();
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        // Init schedules the pull job, which must be the first pending job.
        assertEquals(PullJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        signedIn(screen);
        // The push content is stored after sign-in and polled for, since the job reads it.
        until(() -> !SP.getString(activity, Constants.PUSH_CONTENT, "").isEmpty());

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The service is created directly and run with a null JobParameters, without the
        // scheduler.
        PullJobService job = Robolectric.buildService(PullJobService.class).create().get();
        job.onStartJob(null);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Double drops this weekend",
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notifications.cancelAll();
        // A second run after the notification was cancelled posts nothing, so each message is
        // shown once.
        job.onStartJob(null);
        assertEquals(0, shadowOf(notifications).size());
        // What the passport keeps when the push server cannot be reached.
        SP.putString(activity, Constants.PUSH_CONTENT, "{\"ret\":1,\"msg\":\"Network error, please try again.\",\"httpaction\":\"help\"}");
        job.onStartJob(null);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void meAnswersOnceTheFacebookLoginHasStoredTheId() throws Exception {
        OverSeaActivity activity = initialised();
        java.util.List<Boolean> answers = new java.util.ArrayList<>();
        // Collects each answer of me, so the assertion can check that exactly one true arrived.
        FacebookHelper.model().me(activity, answers::add);
        until(() -> !answers.isEmpty());
        assertEquals(java.util.List.of(true), answers);
        // me answers only after the Facebook id has been stored.
        assertFalse(SP.getString(activity, Constants.FACEBOOK_ID, "").isEmpty());
    }

    @Test
    public void passportInfoIsTheSignedInAccountAndSignOutClearsIt() throws Exception {
        OverSeaActivity activity = initialised();
        // Before any sign-in the passport info is an empty string.
        assertEquals("", activity.TXGetPassPortInfo());
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        signedIn(screen);
        JSONObject info = new JSONObject(activity.TXGetPassPortInfo());
        // The info's sid is the one kept in SP.
        assertEquals(SP.getString(activity, Constants.SID, ""), info.getString("sid"));
        activity.TXSignOut();
        // Signing out empties the info again.
        assertEquals("", activity.TXGetPassPortInfo());
    }

    @Test
    public void userCenterAndBugReportOpenWithServerRoleAndAccount() throws Exception {
        OverSeaActivity activity = initialised();
        MainActivity screen = signInScreen(activity);
        tap(screen, "iv_guest_login");
        JSONObject info = signedIn(screen);

        activity.TXEnterUserCenter("s1", "r1", "Hero");
        MainActivity page = PassportHost.passportScreen(activity);
        until(() -> page.findViewById(id("wv_webview_show")) != null);
        String url = shadowOf((android.webkit.WebView) page.findViewById(id("wv_webview_show"))).getLastLoadedUrl();
        // The user center URL starts with the host, then "?appid=…&s=…&uid=…&uname=…&nickname=…&",
        // so further parameters follow.
        assertTrue(url, url.startsWith("https://" + server.host() + "?appid=" + GAME + "&s=s1&uid=" + info.getInt("uid")
                + "&uname=" + info.getString("uname") + "&nickname=Hero&"));
        // The page's bind link sets the platform user; a page reached through its links may not.
        android.webkit.WebView web = page.findViewById(id("wv_webview_show"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://sdk_bind_phone?platform_uid=p-7");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/news");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://sdk_bind_phone?platform_uid=other");
        // Only the p-7 from the first link is kept.
        assertEquals("p-7", SP.getString(page, Constants.WEGAMES_PLATFORM_UID, ""));

        activity.TXEnterBugReport("s2", "r1", "Hero");
        MainActivity report = PassportHost.passportScreen(activity);
        until(() -> report.findViewById(id("wv_webview_show")) != null);
        url = shadowOf((android.webkit.WebView) report.findViewById(id("wv_webview_show"))).getLastLoadedUrl();
        // The bug report URL has a "/" before its query, unlike the user center one, and carries
        // the new server s2.
        assertTrue(url, url.startsWith("https://" + server.host() + "/?appid=" + GAME + "&s=s2&uid=" + info.getInt("uid")));
        // Drains the work still pending from the report page before the test ends.
        settle(0);
    }
}

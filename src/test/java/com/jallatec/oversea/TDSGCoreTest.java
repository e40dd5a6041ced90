/*
 * Robolectric tests of TDSGCore, the entry points Unity calls, checking each job through the
 * fragments it shows, the server's records and the messages it sends to Unity's TDSG object. Each
 * test starts the XDGServer, marks it available, resets it and makes a fresh Activity the current
 * Unity activity. Messages are taken from UnityPlayer.sentMessages only after a mark recorded
 * before the action, so replies from init or earlier steps are not matched. waitFor idles the main
 * looper between checks until a condition holds or ten seconds pass. Fragments and child dialogs
 * are found by tag once their views exist, and views inside them by tag or by resource id name.
 */
package com.jallatec.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.signin.SignInFragment;
import com.tds.xdg.authorization.signin.bridge.LineAuthActivity;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.component.account.view.AccountConfirmDialog;
import com.tds.xdg.core.component.account.view.AccountSimpleContentDialog;
import com.tds.xdg.core.privacy.PrivacyDialogFragment;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.tds.xdg.core.widget.ReportDialogFragment;
import com.facebook.login.LoginManager;
import com.tds.xdg.server.XDGServer;
import com.unity3d.player.UnityPlayer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The global SDK's jobs as Unity starts them through TDSGCore, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSGCoreTest {

    private XDGServer server;
    private Activity activity;
    /**
     * JUnit builds one instance per test method, so each test gets its own TDSGCore.
     */
    private final TDSGCore core = new TDSGCore();

    @Before
    public void setUp() throws Exception {
        server = XDGServer.start();
        // available is switched off by some tests to make init fail; every test starts with it on
        // and the server reset.
        server.available = true;
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // TDSGCore reaches the activity through UnityPlayer, so it must point at the test's
        // activity.
        UnityPlayer.currentActivity = activity;
    }

    /** Facebook's signed-in account is process-wide; it is left signed out for the next test. */
    @After
    public void tearDown() {
        LoginManager.getInstance().logOut();
        // Removes any error handler a test installed, so it cannot swallow errors in later tests.
        RxJavaPlugins.reset();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 10 seconds, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper each round lets posted callbacks and observeOn deliveries
            // run. The 10 ms sleep gives background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next message to Unity's TDSG object by that method, sent after mark. */
    public static String waitForMessage(int mark, String method) {
        String prefix = "TDSG." + method + "(";
        waitFor(() -> find(mark, prefix) != null);
        String line = find(mark, prefix);
        // Strips the prefix and the trailing ")" so only the argument is returned. For example,
        // "TDSG.TDSGInitResult(success)" gives "success".
        return line.substring(prefix.length(), line.length() - 1);
    }

    private static String find(int mark, String prefix) {
        List<String> sent = UnityPlayer.sentMessages();
        // Returns the first match at or after mark, in send order; null tells waitFor to keep
        // polling.
        for (int i = mark; i < sent.size(); i++) {
            if (sent.get(i).startsWith(prefix)) {
                return sent.get(i);
            }
        }
        return null;
    }

    public static int mark() {
        // The index the next message will take, used as a mark.
        return UnityPlayer.sentMessages().size();
    }

    private void init() {
        int mark = mark();
        // After this init the authorization config's lang() is 2, as the language test checks.
        core.InitSDK(activity, 2);
        assertEquals("success", waitForMessage(mark, "TDSGInitResult"));
    }

    private <T extends DialogFragment> T shown(String tag) {
        // Waits for the view too, so tests can click into the fragment right away.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    private static View withTag(View root, Object tag) {
        View view = root.findViewWithTag(tag);
        // Fails with the missing tag in the message instead of a later null pointer.
        assertNotNull("no view " + tag, view);
        return view;
    }

    /** The sign-in screen drops a second tap within 500 ms. */
    public static void pauseBetweenTaps() {
        try {
            // 600 ms leaves a margin over the 500 ms window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as a guest from the sign-in screen and returns what Unity got. */
    private String signInAsGuest() {
        int mark = mark();
        core.SignIn();
        AccountSignInFragment signIn = shown(AccountSignInFragment.TAG);
        pauseBetweenTaps();
        withTag(signIn.getView(), "Guest").performClick();
        return waitForMessage(mark, "TDSGDidPassport");
    }

    @Test
    public void initSucceedsAgainstTheServerAndAFailedInitClearsTheUser() {
        init();
        assertTrue(TDSGlobalSDK.isInitialized());
        signInAsGuest();

        int mark = mark();
        server.available = false;
        // Re-initialising while the server is unavailable reports "failed", empties the user and
        // leaves the SDK uninitialised.
        core.InitSDK(activity, 2);
        assertEquals("failed", waitForMessage(mark, "TDSGInitResult"));
        assertEquals("", core.GetUser());
        assertFalse(TDSGlobalSDK.isInitialized());
    }

    @Test
    public void languageSetBeforeInitIsDroppedAndAfterInitApplied() {
        server.available = false;
        int mark = mark();
        core.InitSDK(activity, 2);
        waitForMessage(mark, "TDSGInitResult");
        // The first init failed, so this language is dropped; the config is either absent or not
        // 5.
        core.SetLang(5);
        ComponentConfig config = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig();
        assertTrue(config == null || config.lang() != 5);
        server.available = true;
        init();
        // A successful init sets the language it was given, and a later SetLang replaces it.
        assertEquals(2, TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig().lang());
        core.SetLang(6);
        assertEquals(6, TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig().lang());
    }

    @Test
    public void guestSignInSendsTokenAndMacKeyAndGetUserKeepsThemUntilCleared() {
        init();
        core.ClearUser();
        String user = signInAsGuest();
        // "\\|" because a bare "|" is regex alternation and would split between every character.
        // The user is "token|macKey", with both parts non-empty.
        String[] parts = user.split("\\|");
        assertEquals(2, parts.length);
        assertFalse(parts[0].isEmpty());
        assertFalse(parts[1].isEmpty());
        // GetUser returns the same string until ClearUser empties it.
        assertEquals(user, core.GetUser());

        core.ClearUser();
        assertEquals("", core.GetUser());
    }

    @Test
    public void theSignInScreenStillAnswersUnityAfterTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        init();
        int mark = mark();
        core.SignIn();
        shown(AccountSignInFragment.TAG);
        // After the process is lost no caller waits: a screen restored then closes.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Activity restored = Robolectric.buildActivity(Activity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity built from the saved state alone must not restore the sign-in screen.
        assertNull(restored.getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG));

        // recreate keeps the same controller, so the sign-in screen comes back and its tap still
        // answers Unity with the user GetUser reports.
        activity = controller.recreate().get();
        AccountSignInFragment signIn = shown(AccountSignInFragment.TAG);
        pauseBetweenTaps();
        withTag(signIn.getView(), "Guest").performClick();
        String user = waitForMessage(mark, "TDSGDidPassport");
        assertEquals(core.GetUser(), user);
    }

    @Test
    public void signInScreenListsTheConfiguredEntries() {
        init();
        core.SignIn();
        AccountSignInFragment signIn = shown(AccountSignInFragment.TAG);
        for (String entry : new String[]{"Guest", "Google", "Facebook"}) {
            // withTag fails if any of the three entries is missing.
            withTag(signIn.getView(), entry);
        }
    }

    @Test
    public void signOutLogsOutTellsUnityAndShowsTheSignInScreenAgain() {
        init();
        signInAsGuest();
        // Runs the fragment transactions left from sign-in before signing out and taking the mark.
        activity.getFragmentManager().executePendingTransactions();
        int mark = mark();
        core.SignOut(activity);
        // Sign-out reports "3", clears the user and shows the sign-in screen again.
        assertEquals("3", waitForMessage(mark, "TDSGPassportUpdated"));
        assertEquals("", core.GetUser());
        shown(AccountSignInFragment.TAG);
    }

    @Test
    public void userStatusCodesReachUnityAsTDSGCoreMapsThem() {
        init();
        signInAsGuest();
        int mark = mark();
        TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(4097, "");
        // 4097 maps to "1", 4098 to "2", and a code not listed, such as 7, to "-1".
        assertEquals("1", waitForMessage(mark, "TDSGPassportUpdated"));
        mark = mark();
        TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(4098, "");
        assertEquals("2", waitForMessage(mark, "TDSGPassportUpdated"));
        mark = mark();
        TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(7, "");
        assertEquals("-1", waitForMessage(mark, "TDSGPassportUpdated"));
    }

    private int id(String name) {
        // Looks up a view id by its resource name in the app package; getIdentifier gives 0 for an
        // unknown name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private TextView rowAction(ViewGroup rows, String entry) {
        // The action label in the row tagged with the entry; it reads "Bind" or "Unbind".
        return withTag(rows, entry).findViewById(id("tv_account_unbind"));
    }

    @Test
    public void userCenterListsBindStatesAndBindsAndUnbindsThroughTheServer() {
        init();
        signInAsGuest();
        core.UserCenter();
        AccountSafeFragment safe = shown(AccountSafeFragment.TAG);
        ViewGroup rows = safe.getView().findViewById(id("ll_bind_container"));
        // The bind rows are filled after the server answers; three rows are expected.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Bind", rowAction(rows, "Facebook").getText().toString());

        int mark = mark();
        rowAction(rows, "Facebook").performClick();
        // Binding reports "1" to Unity, then the row's label switches to "Unbind" and the server
        // records the provider.
        assertEquals("1", waitForMessage(mark, "TDSGPassportUpdated"));
        waitFor(() -> "Unbind".contentEquals(rowAction(rows, "Facebook").getText()));
        // The user id is read through its string form, whatever numeric type getId returns.
        long userId = Long.parseLong(String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId()));
        assertTrue(server.user(userId).providers.containsKey("facebook"));

        mark = mark();
        rowAction(rows, "Facebook").performClick();
        DialogFragment warning = child(safe, AccountSimpleContentDialog.TAG);
        // Unbinding first shows a warning, whose left button goes on to a confirm dialog.
        warning.getView().findViewById(id("tv_alert_left")).performClick();
        DialogFragment confirm = child(safe, AccountConfirmDialog.TAG);
        EditText word = confirm.getView().findViewById(id("et_alert_confirm"));
        // The confirm dialog requires its hint word to be typed before the right button unbinds; a
        // successful unbind reports "2".
        word.setText(word.getHint());
        confirm.getView().findViewById(id("tv_alert_right")).performClick();
        assertEquals("2", waitForMessage(mark, "TDSGPassportUpdated"));
        assertFalse(server.user(userId).providers.containsKey("facebook"));
    }

    @Test
    public void anUnbindAnsweredAfterTheUserCenterClosedStillReachesUnity() {
        init();
        signInAsGuest();
        long userId = Long.parseLong(String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId()));
        // The provider is added on the server directly, so the row starts as bound.
        server.user(userId).providers.put("facebook", "fb-1");
        // A callback that throws on the main thread is only handed to RxJava's error handler.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        core.UserCenter();
        AccountSafeFragment safe = shown(AccountSafeFragment.TAG);
        ViewGroup rows = safe.getView().findViewById(id("ll_bind_container"));
        waitFor(() -> rows.getChildCount() == 3);
        int mark = mark();
        rowAction(rows, "Facebook").performClick();
        child(safe, AccountSimpleContentDialog.TAG).getView().findViewById(id("tv_alert_left")).performClick();
        DialogFragment confirm = child(safe, AccountConfirmDialog.TAG);
        EditText word = confirm.getView().findViewById(id("et_alert_confirm"));
        word.setText(word.getHint());
        confirm.getView().findViewById(id("tv_alert_right")).performClick();
        // The user center is closed before the unbind answer arrives.
        safe.dismissAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("2", waitForMessage(mark, "TDSGPassportUpdated"));
        assertFalse(server.user(userId).providers.containsKey("facebook"));
        // No error may reach the RxJava handler, so the late answer was delivered without
        // throwing.
        assertEquals(List.of(), errors);
    }

    @Test
    public void userCenterBindsLineThroughTheLineLoginScreen() {
        LineAuthActivity auth = startLineBindFromTheUserCenter();
        int mark = mark();
        Intent login = shadowOf(auth).getNextStartedActivityForResult().intent;
        // The LINE login screen's own intent is handed back as the result data.
        shadowOf(auth).receiveResult(login, Activity.RESULT_OK, login);
        assertEquals("1", waitForMessage(mark, "TDSGPassportUpdated"));
        long userId = Long.parseLong(String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId()));
        assertTrue(server.user(userId).providers.containsKey("line"));
    }

    @Test
    public void aLineResultAfterTheSignInFragmentIsDestroyedIsDropped() {
        LineAuthActivity auth = startLineBindFromTheUserCenter();
        activity.getFragmentManager().beginTransaction()
                .remove(activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG)).commitNow();
        Intent login = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(login, Activity.RESULT_OK, login);
        shadowOf(Looper.getMainLooper()).idle();
        long userId = Long.parseLong(String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId()));
        // With that fragment gone, the result binds nothing on the server.
        assertFalse(server.user(userId).providers.containsKey("line"));
    }

    /** Signs a guest in, taps LINE in the user center and returns the LINE login screen it opens. */
    private LineAuthActivity startLineBindFromTheUserCenter() {
        init();
        signInAsGuest();
        core.UserCenter();
        ViewGroup rows = shown(AccountSafeFragment.TAG).getView().findViewById(id("ll_bind_container"));
        waitFor(() -> rows.getChildCount() == 3);
        rowAction(rows, "Line").performClick();
        // Waits until the user center starts an activity, then builds the LINE login screen from
        // that intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LineAuthActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private DialogFragment child(DialogFragment parent, String tag) {
        // Child dialogs live in the parent's child fragment manager, not the activity's.
        waitFor(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void facebookSignInGoesThroughItsStandInAndTheServer() {
        init();
        int mark = mark();
        core.SignIn();
        AccountSignInFragment signIn = shown(AccountSignInFragment.TAG);
        pauseBetweenTaps();
        withTag(signIn.getView(), "Facebook").performClick();
        String user = waitForMessage(mark, "TDSGDidPassport");
        assertEquals(2, user.split("\\|").length);
        // After a Facebook sign-in, getLoginType() is 4 and Unity gets the same two-part user
        // string as for a guest.
        assertEquals(4, TDSGlobalAccountComponent.INSTANCE.getTDSUser().getLoginType());
    }

    @Test
    public void reportOpensTheReportPageAndStoreReviewTheStorePage() {
        init();
        signInAsGuest();
        core.ReportBug("content", "token", "server-1");
        ReportDialogFragment report = shown(ReportDialogFragment.class.getSimpleName());
        // The report dialog's URL argument carries the server id passed in.
        assertTrue(report.getArguments().getString("argument_url").contains("server-1"));

        core.StoreReview();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // StoreReview opens a view intent whose data mentions the app's package name.
        assertTrue(intent.getData().toString().contains(activity.getPackageName()));
    }

    @Test
    public void pushFlagIsKeptPerUser() {
        init();
        signInAsGuest();
        // A signed-in user starts with push disabled.
        assertFalse(core.GetIsCurrentUserPushServiceEnable());
        core.SetCurrentUserPushServiceEnable(true);
        assertTrue(core.GetIsCurrentUserPushServiceEnable());

        core.SignOut(activity);
        // After sign-out the flag reads false.
        assertFalse(core.GetIsCurrentUserPushServiceEnable());
        AccountSignInFragment signIn = shown(AccountSignInFragment.TAG);
        int mark = mark();
        pauseBetweenTaps();
        withTag(signIn.getView(), "Guest").performClick();
        waitForMessage(mark, "TDSGDidPassport");
        // When a guest signs in again, the value set earlier comes back, so it was stored per user
        // rather than reset at sign-out.
        assertTrue(core.GetIsCurrentUserPushServiceEnable());
    }

    @Test
    public void initAsksForTheTermsOnceAndEndsWhenTheyAreAgreed() {
        // With an app id, region KR and both terms URLs in the config, init shows the terms dialog
        // before it completes.
        server.config.addProperty("app_id", 7);
        server.config.addProperty("region", "KR");
        server.config.addProperty("service_terms_url", server.url() + "/terms");
        server.config.addProperty("service_agreement_url", server.url() + "/privacy");
        try {
            int mark = mark();
            core.InitSDK(activity, 2);
            DialogFragment terms = shown(PrivacyDialogFragment.class.getSimpleName());
            assertFalse(TDSGlobalSDK.isInitialized());
            assertEquals("I agree to the Privacy Policy",
                    ((TextView) terms.getView().findViewById(id("privacyPolicyArgreementTextView"))).getText().toString());
            View confirm = terms.getView().findViewById(id("confirmAgreementTextView"));
            // Confirm stays disabled until both boxes are ticked.
            assertFalse(confirm.isEnabled());
            terms.getView().findViewById(id("serviceTermRadioboxImageView")).performClick();
            terms.getView().findViewById(id("privacyPolicyRadioboxImageView")).performClick();
            assertTrue(confirm.isEnabled());
            confirm.performClick();
            assertEquals("success", waitForMessage(mark, "TDSGInitResult"));

            // A second init finishes without the terms dialog, so the terms are asked for only
            // once.
            init();
        } finally {
            // Puts the config back so later tests initialise without the terms dialog.
            server.config.addProperty("app_id", -1);
            server.config.addProperty("region", "NA");
        }
    }

    @Test
    public void aFailedGoogleSignInSendsItsErrorMessage() {
        init();
        int mark = mark();
        core.SignIn();
        AccountSignInFragment signIn = shown(AccountSignInFragment.TAG);
        pauseBetweenTaps();
        withTag(signIn.getView(), "Google").performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG) != null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A cancelled result with request code 9001 is delivered straight to SignInFragment, and a
        // non-empty message still reaches Unity.
        activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG)
                .onActivityResult(9001, Activity.RESULT_CANCELED, null);
        String message = waitForMessage(mark, "TDSGDidPassport");
        assertFalse(message.isEmpty());
    }
}

/*
 * Tests web and TapTap authorization through AuthFragment. authorize attaches an AuthFragment to a
 * fresh host, with a task from LoginTaskFactory. Its callback appends each UnionToken or
 * LoginException to results, in the order they arrive. startSignIn takes the activity the fragment
 * started, checks that its URL extra holds the expected path and builds that page. The tests then
 * drive the callback URL, back or close, and read results by index.
 */
package com.xd.intl.account.v2.ui;

import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xd.intl.account.v2.domain.LoginTaskFactory;
import com.xd.intl.account.v2.domain.model.LoginException;
import com.xd.intl.account.v2.domain.model.TapUnionToken;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.common.entities.LoginEntryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebAuthTest {
    /**
     * One list per test instance; a second sign-in in the same test lands at index 1.
     */
    private final List<Object> results = new ArrayList<>();

    /** Starts an entry's sign-in as the account screen does and opens the page it asks for. */
    private <T extends Activity> T startSignIn(LoginEntryType type, Class<T> pageClass, String path) throws Exception {
        // Fails with a null pointer if the fragment started no activity.
        Intent page = shadowOf(authorize(type)).getNextStartedActivity();
        assertTrue(page.getStringExtra(BaseAuthActivity.EXTRA_BUNDLE_URL).contains(path));
        return Robolectric.buildActivity(pageClass, page).setup().get();
    }

    private Activity authorize(LoginEntryType type) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment before settle, so the task starts in this call.
        host.getFragmentManager().beginTransaction().add(AuthFragment.Companion.newInstance(
                LoginTaskFactory.INSTANCE.createAuthTask(type), new AuthFragment.AuthCallback() {
                    @Override
                    public void onAuthSuccess(UnionToken unionToken) {
                        results.add(unionToken);
                    }

                    @Override
                    public void onAuthError(LoginException exception) {
                        results.add(exception);
                    }
                }), AuthFragment.TAG).commitNow();
        settle();
        return host;
    }

    private SteamAuthActivity startSteamSignIn() throws Exception {
        return startSignIn(LoginEntryType.STEAM, SteamAuthActivity.class, "/v1/auth/steam");
    }

    @Test
    public void steamsCallbackAddressGivesItsTokenToTheSignIn() throws Exception {
        SteamAuthActivity page = startSteamSignIn();

        // A callback URL with a token query gives a STEAM UnionToken with that token and finishes
        // the page.
        page.handleOverrideUrlLoading(SteamAuthActivity.STEAM_AUTH_CALLBACK_URL + "?token=steam-token&state=s1&grantType=openid");
        settle();

        UnionToken token = (UnionToken) results.get(0);
        assertEquals(LoginEntryType.STEAM.getType(), token.getType());
        assertEquals("steam-token", token.getToken());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyCallbackFailsAndBackCancels() throws Exception {
        // The callback address with no query fails as ThirdPartyAuthException.
        startSteamSignIn().handleOverrideUrlLoading(SteamAuthActivity.STEAM_AUTH_CALLBACK_URL);
        settle();
        assertTrue(results.get(0) instanceof LoginException.ThirdPartyAuthException);

        // Back on a fresh Steam page cancels with CancelException.
        startSteamSignIn().onBackPressed();
        settle();
        assertTrue(results.get(1) instanceof LoginException.CancelException);
    }

    @Test
    public void applesTokenPageGivesCodeAndTokenAndCloseCancels() throws Exception {
        AppleAuthActivity page = startSignIn(LoginEntryType.APPLE, AppleAuthActivity.class, "/v1/auth/apple/web");
        android.webkit.WebView web = page.findViewById(com.xd.intl.account.R.id.wv_auth_container);
        // Goes through the web view's client, as a page load would. The code becomes the token's
        // secret and the token its value.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://id.example/apple/web/token?code=c1&token=t1");
        settle();

        UnionToken token = (UnionToken) results.get(0);
        assertEquals(LoginEntryType.APPLE.getType(), token.getType());
        assertEquals("t1", token.getToken());
        assertEquals("c1", token.getSecret());

        startSignIn(LoginEntryType.APPLE, AppleAuthActivity.class, "/v1/auth/apple/web")
                .findViewById(com.xd.intl.account.R.id.iv_close).performClick();
        // Closing a second Apple page cancels.
        settle();
        assertTrue(results.get(1) instanceof LoginException.CancelException);
    }

    @Test
    public void tapTapsSignInGivesItsMacTokenAndScopes() throws Exception {
        authorize(LoginEntryType.TAP_TAP);
        // TapTap opens no page, so this polls up to 20 settle rounds for the callback.
        for (int i = 0; i < 20 && results.isEmpty(); i++) {
            settle();
        }

        TapUnionToken token = (TapUnionToken) results.get(0);
        assertEquals(LoginEntryType.TAP_TAP.getType(), token.getType());
        // The TapUnionToken carries the kid of the current TapTap token and the public_profile
        // scope.
        assertEquals(com.taptap.sdk.AccessToken.getCurrentAccessToken().kid, token.getToken());
        assertEquals("public_profile", token.getScope());
        com.taptap.sdk.TapLoginHelper.logout();
    }
}

/*
 * Tests the confirm dialog of TapTap sign-in, which the SDK shows for the CN region. The first
 * startSignIn in a test initializes the SDK, saves the configured region and forces CN. tearDown
 * restores the saved region and logs out of TapTap, so neither leaks into other tests. Confirming
 * with the agreement ticked signs in and closing answers an error. Pressing sign-in without the
 * tick only shows a tips dialog.
 */
package com.xd.intl.account.ui;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tds.common.bridge.Bridge;
import com.xd.intl.account.R;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapSignInConfirmTest {
    /**
     * Null until startSignIn saves it; tearDown then skips the restore.
     */
    private RegionType region;

    @After
    public void tearDown() {
        if (region != null) {
            XDConfigManager.getInstance().getXdConfig().setRegionType(region);
        }
        com.taptap.sdk.TapLoginHelper.logout();
    }

    private Activity host;
    private List<String> answers;

    /** Unity's loginByType("TapTap"); returns the confirm dialog's view. */
    private View startSignIn() throws Exception {
        // JUnit builds a new instance per test, so setup runs once per test and a second
        // startSignIn reuses the host and the CN region.
        if (host == null) {
            server();
            host = Robolectric.buildActivity(Activity.class).setup().get();
            Bridge.getInstance().init(host);
            Bridge.getInstance().register(new XDGCoreServiceImpl());
            Bridge.getInstance().register(new XDGLoginServiceImpl());
            EnvHelper.updateConfigFileName(null);
            await(call("XDGCoreService", "initSDK", null));
            // The confirm screen is the CN region's TapTap sign-in.
            XDConfig config = XDConfigManager.getInstance().getXdConfig();
            region = config.getRegionType();
            config.setRegionType(RegionType.CN);
        }
        Thread.sleep(600);
        // Replaced on every call, so await after a later startSignIn reads only that call's
        // answer.
        answers = call("XDGLoginService", "loginByType", "{\"typeName\":\"TapTap\"}");
        settle();
        return host.getFragmentManager().findFragmentByTag(TapTapSignInConfirmDialogFragment.TAG).getView();
    }

    @Test
    public void confirmingSignsInWithTheTapTapTokenAndClosingCancels() throws Exception {
        View dialog = startSignIn();
        // Clicking the agreement container ticks it before sign-in is pressed.
        dialog.findViewById(R.id.ll_agreement_container).performClick();
        dialog.findViewById(R.id.tv_one_key_sign_in_button).performClick();

        JSONObject user = new JSONObject(await(answers)).getJSONObject("user");
        String kid = com.taptap.sdk.AccessToken.getCurrentAccessToken().kid;
        // The server must map "type:kid" of the TapTap token to the signed-in user.
        assertEquals(user.getString("userId"), server().accounts.get(LoginEntryType.TAP_TAP.getType() + ":" + kid));

        startSignIn().findViewById(R.id.iv_close).performClick();
        assertTrue(new JSONObject(await(answers)).has("error"));
    }

    @Test
    public void withoutTheAgreementTickedSignInOnlyShowsItsTips() throws Exception {
        startSignIn().findViewById(R.id.tv_one_key_sign_in_button).performClick();
        settle();

        assertTrue(answers.isEmpty());
        // The tips come up as a dialog tagged "XDCommonDialog", and no answer is sent.
        assertNotNull(host.getFragmentManager().findFragmentByTag("XDCommonDialog"));
    }
}

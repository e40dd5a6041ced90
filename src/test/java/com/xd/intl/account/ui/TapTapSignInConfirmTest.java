package com.xd.intl.account.ui;

import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.xd.intl.account.R;
import com.xd.intl.account.v2.domain.auth.TapTapPreApproveImpl;
import com.xd.intl.account.v2.domain.model.LoginException;
import com.xd.intl.account.v2.domain.model.TapUnionToken;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.account.v2.ui.AuthFragment;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapSignInConfirmTest {
    private final List<Object> results = new ArrayList<>();
    private RegionType region;

    /** The confirm screen is the CN region's TapTap sign-in. */
    @Before
    public void setUp() {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config != null) {
            region = config.getRegionType();
            config.setRegionType(RegionType.CN);
        }
    }

    @After
    public void tearDown() {
        if (region != null) {
            XDConfigManager.getInstance().getXdConfig().setRegionType(region);
        }
        com.taptap.sdk.TapLoginHelper.logout();
    }

    private Activity host;

    /** Starts the TapTap sign-in as the sign-in flow does and returns its confirm dialog's view. */
    private View startSignIn() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(AuthFragment.Companion.newInstance(
                new TapTapPreApproveImpl(), new AuthFragment.AuthCallback() {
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
        return host.getFragmentManager().findFragmentByTag(TapTapSignInConfirmDialogFragment.TAG).getView();
    }

    @Test
    public void confirmingGivesTheTokenToTheSignInAndClosingCancelsIt() throws Exception {
        View dialog = startSignIn();
        dialog.findViewById(R.id.ll_agreement_container).performClick();
        dialog.findViewById(R.id.tv_one_key_sign_in_button).performClick();
        settle();

        TapUnionToken token = (TapUnionToken) results.get(0);
        assertEquals(LoginEntryType.TAP_TAP.getType(), token.getType());
        assertEquals(com.taptap.sdk.AccessToken.getCurrentAccessToken().kid, token.getToken());
        assertEquals("public_profile", token.getScope());

        startSignIn().findViewById(R.id.iv_close).performClick();
        settle();
        assertTrue(results.get(1) instanceof LoginException.CancelException);
    }

    @Test
    public void withoutTheAgreementTickedSignInOnlyShowsItsTips() throws Exception {
        startSignIn().findViewById(R.id.tv_one_key_sign_in_button).performClick();
        settle();

        assertTrue(results.isEmpty());
        assertNotNull(host.getFragmentManager().findFragmentByTag("XDCommonDialog"));
    }
}

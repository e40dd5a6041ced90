package com.zenlelix.RODevelop.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.xd.sdklib.helper.XDUser;
import com.xd.xdsdk.XDPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private static WXEntryActivity open() {
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @After
    public void tearDown() {
        XDUser.logout();
    }

    @Test
    public void anAuthCodeSignsThePlayerIn() {
        XDPlatform.isIn3rdActivity = true;
        WXEntryActivity activity = open();
        activity.onResp(auth(BaseResp.ErrCode.ERR_OK, "c0de"));
        assertEquals("wx_c0de", XDUser.getUser().getId());
        assertFalse(XDPlatform.isIn3rdActivity);
        assertTrue(activity.isFinishing());

        // A signed-in player who is no guest ignores a later auth answer, and the page stays.
        WXEntryActivity again = open();
        again.onResp(auth(BaseResp.ErrCode.ERR_OK, "other"));
        assertEquals("wx_c0de", XDUser.getUser().getId());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aCancelledAuthDismissesTheProgressAndAShareAnswerIsHandedOn() {
        XDPlatform.progressBarShown = true;
        WXEntryActivity activity = open();
        activity.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertFalse(XDPlatform.progressBarShown);
        assertNull(XDUser.getUser());
        assertTrue(activity.isFinishing());

        WXEntryActivity share = open();
        share.onResp(new SendMessageToWX.Resp());
        assertTrue(share.isFinishing());
        // The answer goes on to the game's own MYWXEntryActivity in the app package.
        assertEquals("com.belnoro.ro.and.wxapi.MYWXEntryActivity",
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}

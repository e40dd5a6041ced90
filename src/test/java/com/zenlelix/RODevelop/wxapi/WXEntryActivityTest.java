/*
 * Drives WXEntryActivity under Robolectric the way WeChat would: answer builds a SendAuth.Resp,
 * packs it into a Bundle and sends it through MMessageActV2 to the app's .wxapi.WXEntryActivity,
 * then starts the activity from the intent that send produced. open starts the activity with a
 * plain intent, so a test can call onResp itself. The tests check how the answer changes XDUser
 * and the XDPlatform flags and whether the page finishes. XDUser.getUser is static, so its sign-in
 * state outlives a test unless tearDown logs out.
 */
package com.zenlelix.RODevelop.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Runs the activity through its whole start-up (create, start, resume) with a plain launch
     * intent, so no answer reaches it until a test calls onResp itself.
     */
    private static WXEntryActivity open() {
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    /**
     * Only errCode and code are set; every other field of the response keeps its default.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** WeChat's part: it sends the sign-in answer to the app's own <package>.wxapi.WXEntryActivity. */
    private static WXEntryActivity answer(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        auth(errCode, code).toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target is the name <package>.wxapi.WXEntryActivity; the assertion below shows that
        // the manifest maps this name onto WXEntryActivity through targetActivity.
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the shadow application next.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        // The captured intent becomes the launch intent, so the activity reads the answer as if
        // WeChat had started it.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the static signed-in user so one test's sign-in cannot carry over into the next.
        XDUser.logout();
    }

    @Test
    public void anAuthCodeSignsThePlayerIn() {
        // Set first so the test can see that a successful sign-in clears it again.
        XDPlatform.isIn3rdActivity = true;
        // A denied answer with no code must leave nobody signed in.
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertNull(XDUser.getUser());
        WXEntryActivity activity = answer(BaseResp.ErrCode.ERR_OK, "c0de");
        // The code "c0de" is expected to come out as the user id "wx_c0de".
        assertEquals("wx_c0de", XDUser.getUser().getId());
        assertFalse(XDPlatform.isIn3rdActivity);
        assertTrue(activity.isFinishing());

        // A signed-in player who is no guest ignores a later auth answer, and the page stays.
        WXEntryActivity again = open();
        // The answer goes straight to onResp here, not through an intent.
        again.onResp(auth(BaseResp.ErrCode.ERR_OK, "other"));
        assertEquals("wx_c0de", XDUser.getUser().getId());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aCancelledAuthDismissesTheProgressAndAShareAnswerIsHandedOn() {
        // Marked as shown so the test can see that a cancelled answer hides it.
        XDPlatform.progressBarShown = true;
        WXEntryActivity activity = open();
        activity.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertFalse(XDPlatform.progressBarShown);
        assertNull(XDUser.getUser());
        assertTrue(activity.isFinishing());

        WXEntryActivity share = open();
        // An empty share response carries no auth fields, so onResp takes its share branch rather
        // than the sign-in one.
        share.onResp(new SendMessageToWX.Resp());
        assertTrue(share.isFinishing());
        // The answer goes on to the game's own MYWXEntryActivity in the app package.
        assertEquals("com.belnoro.ro.and.wxapi.MYWXEntryActivity",
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}

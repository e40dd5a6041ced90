/*
 * Robolectric tests that run each platform's share through ShareManager and answer it the way that
 * platform's app replies. Depending on the platform, the reply is an activity result to the share
 * screen, a launch of the SDK's entry activity, a broadcast, or no reply at all followed by a
 * resume. setUp gives every platform the app id or key it needs and resets FileProvider. share()
 * returns the outgoing intent, answer() delivers a result, and outcome() turns the collected
 * ShareResults into one string for the assertions.
 */
package com.xd.sharing.mix.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.bytedance.sdk.open.aweme.share.Share;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.tauth.Tencent;
import com.tiktok.open.sdk.share.ShareResponse;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.DouYinConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.QQConfig;
import com.xd.intl.common.entities.TikTokConfig;
import com.xd.intl.common.entities.WeiBoConfig;
import com.xd.intl.common.entities.XhsConfig;
import com.xd.sharing.mix.SharingTestSupport;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.impl.douyin.DouYinEntryActivity;
import com.xd.sharing.mix.impl.douyin.DouYinShareParam;
import com.xd.sharing.mix.impl.facebook.FacebookShareParam;
import com.xd.sharing.mix.impl.ins.InstagramShareParam;
import com.xd.sharing.mix.impl.line.LineShareParam;
import com.xd.sharing.mix.impl.qq.QQShareParam;
import com.xd.sharing.mix.impl.sina.WeiboShareParam;
import com.xd.sharing.mix.impl.tiktok.TikTokShareActivity;
import com.xd.sharing.mix.impl.tiktok.TikTokShareParam;
import com.xd.sharing.mix.impl.xhs.XhsShareParam;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Each platform's share through ShareManager, answered as the platform's app answers. */
@RunWith(RobolectricTestRunner.class)
public class PlatformShareTest {

    /**
     * A plain activity that starts every share, as a game screen would.
     */
    private Activity host;
    /**
     * Every ShareResult passed to the callback, in order; several shares in one test add to the
     * same list.
     */
    private final List<ShareResult> results = new ArrayList<>();
    /**
     * The ShareActivity built by the most recent share(); answer() and the resume-based tests act
     * on it.
     */
    private ActivityController<ShareActivity> screen;

    @After
    public void tearDown() {
        // Installed packages stay on the device across tests, so each test removes what it
        // installed.
        SharingTestSupport.uninstallAll(host);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // This must run before any share in the test, so that media files in this test's cache
        // folder resolve through fresh provider roots.
        SharingTestSupport.resetFileProvider();
        XDConfig config = new XDConfig();
        config.douYinConfig = new DouYinConfig();
        config.douYinConfig.appId = "dy-app";
        config.tikTokConfig = new TikTokConfig();
        config.tikTokConfig.clientKey = "tt-key";
        config.qqConfig = new QQConfig();
        config.qqConfig.appId = "qq-app";
        config.weiBoConfig = new WeiBoConfig();
        config.weiBoConfig.appId = "wb-app";
        config.xhsConfig = new XhsConfig();
        config.xhsConfig.appId = "xhs-app";
        config.facebookConfig = new FacebookConfig();
        config.facebookConfig.appId = "fb-app";
        config.facebookConfig.clientToken = "fb-token";
        // Each platform gets the id or key its share checks for.
        // missingAppsConfigAndContentGiveTheShareOwnFailures later swaps in an empty config to
        // make Weibo fail.
        SharingTestSupport.useConfig(config);
    }

    /**
     * ShareManager only starts ShareActivity from host; building that activity with setup() runs
     * create through resume, where the platform share begins. The outgoing intent is only peeked,
     * so answer() can still take it as the started-for-result request.
     */
    private Intent share(ISharePlatformParam param) {
        ShareManager.getInstance().share(host, param, results::add);
        screen = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return shadowOf(screen.get()).peekNextStartedActivity();
    }

    /**
     * Delivers the app's reply as the result of the request the screen started, with the given
     * result code and data.
     */
    private void answer(int resultCode, Intent data) {
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /**
     * Formats results as space-separated class names, with failures written as "Failed" plus their
     * code. For example, Success then a failure with code -4 gives "Success Failed-4".
     */
    private String outcome() {
        StringBuilder text = new StringBuilder();
        for (ShareResult result : results) {
            text.append(result instanceof ShareResult.Failed ? "Failed" + ((ShareResult.Failed) result).getCode()
                    : result.getClass().getSimpleName()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void douYinSharesAVideoAndItsEntryActivityHandsBackTheAnswer() throws Exception {
        SharingTestSupport.install(host, "com.ss.android.ugc.aweme", 10);
        Intent toDouYin = share(DouYinShareParam.newBuilder().setContentText("Clip")
                .setVideoUrl(SharingTestSupport.mediaFile(host, "clip.mp4")).build());
        assertEquals("com.ss.android.ugc.aweme", toDouYin.getPackage());

        // DouYin's answer comes back by launching DouYinEntryActivity, not through
        // onActivityResult. Error code 0 becomes Success and finishes the waiting share screen.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent(host, DouYinEntryActivity.class)
                .putExtra(Share.EXTRA_TYPE, Share.TYPE_SHARE).putExtra(Share.EXTRA_ERROR_CODE, 0)).setup();
        assertEquals("Success", outcome());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void douYinCancelsWhenTheUserComesBackWithoutAnAnswer() throws Exception {
        SharingTestSupport.install(host, "com.ss.android.ugc.aweme", 10);
        share(DouYinShareParam.newBuilder().setImageUrl(SharingTestSupport.mediaFile(host, "a.png")).build());
        // Two hundred milliseconds of main-looper time pass before the screen is paused and
        // resumed. Coming back with no answer is then reported as Cancel.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        screen.pause().resume();
        assertEquals("Cancel", outcome());
    }

    @Test
    public void tikTokSharesAnImageAndItsActivityHandsBackTheAnswer() throws Exception {
        SharingTestSupport.install(host, "com.zhiliaoapp.musically", 1);
        Intent toTikTok = share(TikTokShareParam.newBuilder().setImageUrl(SharingTestSupport.mediaFile(host, "a.png")).build());
        assertEquals("com.zhiliaoapp.musically", toTikTok.getPackage());

        // Error -1 with sub code 20013 is reported as Cancel, the same mapping
        // ShareEntryActivitiesTest checks on the broadcast channel.
        Robolectric.buildActivity(TikTokShareActivity.class, new Intent(host, TikTokShareActivity.class)
                .putExtra(ShareResponse.EXTRA_ERROR_CODE, -1).putExtra(ShareResponse.EXTRA_SUB_ERROR_CODE, 20013)).setup();
        assertEquals("Cancel", outcome());
    }

    @Test
    public void qqSharesALinkToASessionAndQzoneTextAndGetsQQsAnswer() {
        SharingTestSupport.install(host, Tencent.QQ_PACKAGE, 1);
        // A link share with no scene type goes out with method "shareToQQ"; the TIMELINE scene
        // with text uses "publishToQzone".
        Intent toQQ = share(QQShareParam.newBuilder().setLinkUrl("https://game.example/event").setLinkTitle("Event").build());
        assertEquals("shareToQQ", toQQ.getStringExtra(Tencent.EXTRA_METHOD));
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESULT, "complete"));

        Intent toQzone = share(QQShareParam.newBuilder().setSceneType(QQShareParam.QQScene.TIMELINE).setContentText("Hi").build());
        assertEquals("publishToQzone", toQzone.getStringExtra(Tencent.EXTRA_METHOD));
        // QQ's "error" result with its own code 3 is reported as a failure with the share's code
        // -4, not QQ's code.
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESULT, "error").putExtra(Tencent.EXTRA_ERROR_CODE, 3));
        assertEquals("Success Failed-4", outcome());
    }

    @Test
    public void weiboSharesTextAndGetsWeibosAnswer() {
        SharingTestSupport.install(host, WBAPIFactory.WEIBO_PACKAGE, 1);
        Intent toWeibo = share(WeiboShareParam.newBuilder().setContentText("Hi").build());
        // The content text travels as a plain "text" extra.
        assertEquals("Hi", toWeibo.getStringExtra("text"));
        answer(Activity.RESULT_OK, new Intent().putExtra(WBAPIFactory.EXTRA_RESP_CODE, 0));
        assertEquals("Success", outcome());
    }

    @Test
    public void lineSharesTextAndLinkAndInstagramAnImage() throws Exception {
        SharingTestSupport.install(host, "jp.naver.line.android", 1);
        Intent toLine = share(LineShareParam.newBuilder().setContentText("Hi").setLinkUrl("https://game.example").build());
        // The Line share is wrapped: the started intent carries the real send intent in
        // EXTRA_INTENT, whose text is the content and the link joined by one space.
        assertEquals("Hi https://game.example", toLine.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // The expected outcome below shows Line reporting Success even on RESULT_CANCELED, while
        // Instagram's cancelled reply gives Cancel.
        answer(Activity.RESULT_CANCELED, null);

        SharingTestSupport.install(host, "com.instagram.android", 1);
        // Registers a chooser activity that answers ACTION_CHOOSER, so the Instagram share has
        // something to start under Robolectric.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(chooser, new IntentFilter(Intent.ACTION_CHOOSER));
        share(InstagramShareParam.newBuilder().setImageUrl(SharingTestSupport.mediaFile(host, "a.png")).build());
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("Success Cancel", outcome());
    }

    @Test
    public void xhsSharesANoteAndGetsItsAnswer() throws Exception {
        SharingTestSupport.install(host, "com.xingin.xhs", 1);
        Intent toXhs = share(XhsShareParam.newBuilder().setTitle("T").setImageUrl(SharingTestSupport.mediaFile(host, "a.png")).build());
        // The answer is a broadcast carrying the same session id the outgoing intent got, which is
        // how the result is tied to this share.
        host.sendBroadcast(new Intent(XhsShareSdk.ACTION_SHARE_RESULT)
                .putExtra(XhsShareSdk.EXTRA_SESSION_ID, toXhs.getStringExtra(XhsShareSdk.EXTRA_SESSION_ID)));
        ShadowLooper.idleMainLooper();
        assertEquals("Success", outcome());
    }

    @Test
    public void facebookSharesALink() {
        // No app is installed for this share, yet after the main looper runs it reports Success.
        share(FacebookShareParam.newBuilder().setLinkUrl("https://game.example").setLinkSummary("Join").build());
        ShadowLooper.idleMainLooper();
        assertEquals("Success", outcome());
    }

    @Test
    public void missingAppsConfigAndContentGiveTheShareOwnFailures() throws ReflectiveOperationException {
        share(LineShareParam.newBuilder().setContentText("Hi").build());
        share(InstagramShareParam.newBuilder().setImageUrl("/sdcard/a.png").build());
        SharingTestSupport.install(host, "jp.naver.line.android", 1);
        SharingTestSupport.install(host, "com.instagram.android", 1);
        share(LineShareParam.newBuilder().build());
        share(InstagramShareParam.newBuilder().build());
        share(InstagramShareParam.newBuilder().setImageUrl("/sdcard/missing.png").build());
        share(QQShareParam.newBuilder().setContentText("Hi").build());
        share(DouYinShareParam.newBuilder().setContentText("only text").build());
        share(TikTokShareParam.newBuilder().setVideoUrl("/sdcard/v.mp4").build());
        share(XhsShareParam.newBuilder().setImageUrl("/sdcard/a.png").build());
        SharingTestSupport.useConfig(new XDConfig());
        share(WeiboShareParam.newBuilder().setContentText("Hi").build());
        // The ten results pair up in order. Line and Instagram while not installed give -3 each.
        // With both installed, empty params give -1 each and a missing image file gives -4. Then
        // QQ gives -3, text-only DouYin -1, the TikTok video -4, Xhs -3, and Weibo under the empty
        // config -1.
        assertEquals("Failed-3 Failed-3 Failed-1 Failed-1 Failed-4 Failed-3 Failed-1 Failed-4 Failed-3 Failed-1", outcome());
    }
}

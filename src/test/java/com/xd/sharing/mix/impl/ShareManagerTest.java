/*
 * Robolectric tests for ShareManager's part of a share, using TapTap and WeChat params. The
 * share() helper follows the real path: ShareManager starts ShareActivity from the host, and the
 * test builds that screen from the started intent so it runs the share. Results reach the callback
 * in order, and checks cover the outgoing TapTap intent, the cached image file, the failure codes
 * and the cancel-on-resume flag.
 */
package com.xd.sharing.mix.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.xd.sharing.mix.SharingTestSupport;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.impl.taptap.TapTapShareParam;
import com.xd.sharing.mix.impl.wx.WeChatShareParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private Activity host;
    private final List<ShareResult> results = new ArrayList<>();

    @After
    public void tearDown() {
        SharingTestSupport.uninstallAll(host);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SharingTestSupport.resetFileProvider();
    }

    /** Runs a share as the program does: ShareManager starts the share screen, which runs it. */
    private ActivityController<ShareActivity> share(ISharePlatformParam param) {
        // ShareManager itself only starts ShareActivity; the assertion confirms that before the
        // screen is built and set up.
        ShareManager.getInstance().share(host, param, results::add);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, started).setup();
    }

    private void install(String pkg, long versionCode) {
        SharingTestSupport.install(host, pkg, versionCode);
    }

    @Test
    public void tapTapShareOpensTapTapWithThePostAndImage() throws IOException {
        install("com.taptap.global", 10);
        ActivityController<ShareActivity> screen = share(TapTapShareParam.newBuilder()
                .setAppId("1001").setTitle("Title").setContentText("Hello").setImageUrl(SharingTestSupport.mediaFile(host, "shot.png")).build());

        ShareResult result = results.get(0);
        assertTrue(result instanceof ShareResult.Success);
        // No reply is ever delivered in this test, so the Success result comes back unconfirmed.
        assertFalse(((ShareResult.Success) result).getConfirmed());
        assertTrue(screen.get().isFinishing());
        Intent toTapTap = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.taptap.global", toTapTap.getPackage());
        assertEquals("Hello", toTapTap.getStringExtra(Intent.EXTRA_TEXT));
        // The image is passed as a content Uri from the file provider, not as a file path.
        // EXTRA_STREAM is a list even for one image.
        Uri imageUri = toTapTap.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", imageUri.getScheme());
        assertEquals("com.belnoro.ro.and.fileprovider", imageUri.getAuthority());
    }

    @Test
    public void imageDataIsCachedToAFileThatTheShareUses() {
        install("com.taptap", 10);
        ActivityController<ShareActivity> screen = share(TapTapShareParam.newBuilder()
                .setAppId("1001").setImageData(new byte[]{9, 8, 7}).build());

        // The bytes from setImageData are written to a cache file first. Its length, 3, equals the
        // three bytes passed in, and it is the single stream in the outgoing intent.
        String cached = ShareManager.getInstance().getInternalCacheImageDataFilePath();
        assertNotNull(cached);
        assertEquals(3, new File(cached).length());
        assertTrue(results.get(0) instanceof ShareResult.Success);
        Intent toTapTap = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(1, toTapTap.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void failuresComeBackWithTheCodesOfTheShare() {
        share(TapTapShareParam.newBuilder().setAppId("1001").setTitle("Title").build());
        install("com.taptap", 10);
        share(TapTapShareParam.newBuilder().setAppId("1001").build());
        share(TapTapShareParam.newBuilder().setTitle("Title").build());
        // Installing again with version code 1 replaces the version-10 package, so the last share
        // meets an outdated app.
        install("com.taptap", 1);
        share(TapTapShareParam.newBuilder().setAppId("1001").setTitle("Title").build());

        int[] codes = new int[results.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = ((ShareResult.Failed) results.get(i)).getCode();
        }
        // not installed, empty param, no app id, outdated
        assertEquals("[-3, -1, -1, -4]", java.util.Arrays.toString(codes));
    }

    @Test
    public void platformWithoutShareAndCancelOnResumeEndTheShareOnce() {
        share(WeChatShareParam.newBuilder().setContentText("hi").build());
        // WeChat's param ends at once with -1 through the same screen.
        assertEquals(-1, ((ShareResult.Failed) results.get(0)).getCode());

        install("com.taptap", 10);
        // Started by hand instead of through share(), because the flag has to be set after
        // ShareManager starts the screen and before the screen is created.
        ShareManager.getInstance().share(host, TapTapShareParam.newBuilder().setAppId("1").setTitle("t").build(), results::add);
        Intent started = shadowOf(host).getNextStartedActivity();
        ShareManager.getInstance().setShouldCancelShareOnResume(true);
        ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class, started).create();
        screen.start().resume();
        // Exactly one more result arrives, so the resume with the flag set reports the share once
        // and not twice.
        assertEquals(2, results.size());
    }
}

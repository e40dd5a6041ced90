package com.xd.sharing.mix.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.xd.sharing.mix.SharingTestSupport;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.impl.ins.InstagramShareParam;
import com.xd.sharing.mix.impl.line.LineShareParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Each platform's share through ShareManager, answered as the platform's app answers. */
@RunWith(RobolectricTestRunner.class)
public class PlatformShareTest {

    private Activity host;
    private final List<ShareResult> results = new ArrayList<>();
    private ActivityController<ShareActivity> screen;

    @Before
    public void setUp() throws ReflectiveOperationException {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SharingTestSupport.resetFileProvider();
    }

    private Intent share(ISharePlatformParam param) {
        ShareManager.getInstance().share(host, param, results::add);
        screen = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return shadowOf(screen.get()).peekNextStartedActivity();
    }

    private void answer(int resultCode, Intent data) {
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private String outcome() {
        StringBuilder text = new StringBuilder();
        for (ShareResult result : results) {
            text.append(result instanceof ShareResult.Failed ? "Failed" + ((ShareResult.Failed) result).getCode()
                    : result.getClass().getSimpleName()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void lineSharesTextAndLinkAndInstagramAnImage() throws Exception {
        SharingTestSupport.install(host, "jp.naver.line.android", 1);
        Intent toLine = share(LineShareParam.newBuilder().setContentText("Hi").setLinkUrl("https://game.example").build());
        assertEquals("Hi https://game.example", toLine.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        answer(Activity.RESULT_CANCELED, null);

        SharingTestSupport.install(host, "com.instagram.android", 1);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(chooser, new IntentFilter(Intent.ACTION_CHOOSER));
        share(InstagramShareParam.newBuilder().setImageUrl(SharingTestSupport.mediaFile(host, "a.png")).build());
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("Success Cancel", outcome());
    }


    @Test
    public void missingAppsAndEmptyContentGiveTheShareOwnFailures() {
        share(LineShareParam.newBuilder().setContentText("Hi").build());
        share(InstagramShareParam.newBuilder().setImageUrl("/sdcard/a.png").build());
        SharingTestSupport.install(host, "jp.naver.line.android", 1);
        SharingTestSupport.install(host, "com.instagram.android", 1);
        share(LineShareParam.newBuilder().build());
        share(InstagramShareParam.newBuilder().build());
        share(InstagramShareParam.newBuilder().setImageUrl("/sdcard/missing.png").build());
        assertEquals("Failed-3 Failed-3 Failed-1 Failed-1 Failed-4", outcome());
    }
}

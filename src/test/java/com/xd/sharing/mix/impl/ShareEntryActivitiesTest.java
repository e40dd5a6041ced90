/*
 * Robolectric tests for the two activities that DouYin's and TikTok's apps launch with their share
 * replies. Each test registers a receiver on the share broadcast channel, launches the activity
 * with reply extras, and records every broadcast it hears. The expected lists pin down how the
 * apps' codes map to the share's codes.
 */
package com.xd.sharing.mix.impl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.share.Share;
import com.tiktok.open.sdk.share.ShareResponse;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.sharing.mix.impl.douyin.DouYinEntryActivity;
import com.xd.sharing.mix.impl.tiktok.TikTokShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** DouYin's and TikTok's answers, as their apps return them, reach the share's broadcast channel. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryActivitiesTest {

    /**
     * One entry per broadcast: the code followed by the errorCode extra.
     */
    private final List<String> received = new ArrayList<>();

    private void listen(String channel) {
        SimpleLocalBroadcastManager.getBroadCastManager(channel)
                .registerReceiver((code, extras) -> received.add(code + (extras == null ? "" : String.valueOf(extras.get("errorCode")))));
    }

    private static Intent to(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    @Test
    public void douYinAnswersMapToSuccessCancelAndFailure() {
        listen(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME);
        for (int code : new int[]{0, -2, -5}) {
            Robolectric.buildActivity(DouYinEntryActivity.class, to(DouYinEntryActivity.class)
                    .putExtra(Share.EXTRA_TYPE, Share.TYPE_SHARE).putExtra(Share.EXTRA_ERROR_CODE, code)).setup();
        }
        Robolectric.buildActivity(DouYinEntryActivity.class, to(DouYinEntryActivity.class)).setup();
        // Codes 0, -2 and -5 become 0, -1, and -2 with errorCode -5. A launch with no extras still
        // broadcasts -2, with extras that lack errorCode.
        assertEquals("[0, -1, -2-5, -2null]", received.toString());
    }

    @Test
    public void tikTokAnswersMapToSuccessCancelAndFailure() {
        listen("com.xd.sharing.mix.share.broadcast");
        int[][] answers = {{0, 0}, {-1, 20013}, {-1, -2}, {-1, 10005}};
        for (int[] answer : answers) {
            Robolectric.buildActivity(TikTokShareActivity.class, to(TikTokShareActivity.class)
                    .putExtra(ShareResponse.EXTRA_ERROR_CODE, answer[0])
                    .putExtra(ShareResponse.EXTRA_SUB_ERROR_CODE, answer[1])).create();
        }
        Robolectric.buildActivity(TikTokShareActivity.class, to(TikTokShareActivity.class)).setup();
        // Sub codes 20013 and -2 both give -1, and 10005 gives -2 with errorCode 10005. Only four
        // entries appear for five launches, so the bare launch sends nothing.
        assertEquals("[0, -1, -1, -210005]", received.toString());
    }
}

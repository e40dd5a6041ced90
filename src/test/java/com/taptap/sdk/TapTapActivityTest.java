/*
 * Robolectric tests launch TapTapActivity with a "type" extra and check which page fragment it
 * hosts, under which tag, with which arguments, and that a back press finishes it. start() runs
 * the whole create, start and resume lifecycle through setup(), so the fragment transaction has
 * already run when the assertions look the fragment up. Each page is started in its own fresh
 * activity.
 */
package com.taptap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.taptap.sdk.board.AppBoardFragment;
import com.taptap.sdk.forum.ForumFragment;
import com.taptap.sdk.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapTapActivityTest {
    private TapTapActivity start(Intent intent) {
        return Robolectric.buildActivity(TapTapActivity.class, intent).setup().get();
    }

    /**
     * Each intent names TapTapActivity explicitly. A null type puts a null "type" extra, which the
     * second test uses for the case with no page.
     */
    private static Intent intent(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), TapTapActivity.class).putExtra("type", type);
    }

    @Test
    public void hostsTheForumBoardAndLoginPagesAndHandsBackToThem() {
        TapTapActivity forum = start(intent("forum").putExtra("app_id", "123").putExtra("uri", "/topic/1"));
        Fragment page = forum.getSupportFragmentManager().findFragmentByTag("forum");
        assertTrue(page instanceof ForumFragment);
        assertEquals("123", page.getArguments().getString("app_id"));
        assertEquals("/topic/1", page.getArguments().getString("uri"));
        forum.onBackPressed();
        assertTrue(forum.isFinishing());

        TapTapActivity board = start(intent("board").putExtra("app_id", "123"));
        assertTrue(board.getSupportFragmentManager().findFragmentByTag("board") instanceof AppBoardFragment);

        // The login page is looked up under "SINGLE_FRAGMENT", not under its type name as forum
        // and board are. Its activity must also be locked to portrait.
        TapTapActivity login = start(intent("login").putExtra("request", new LoginRequest("public_profile")));
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("SINGLE_FRAGMENT") instanceof LoginFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWithoutARequestStaysEmpty() {
        // With a null type and no request extra, nothing may be attached to the
        // taptap_sdk_container id.
        TapTapActivity login = start(intent(null));
        assertNull(login.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(login, "taptap_sdk_container")));
    }
}

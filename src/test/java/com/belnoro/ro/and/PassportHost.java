/*
 * Drives the passport SDK from Robolectric tests the way the game host, Unity and the player
 * would. initialised() clears the passport's static state by reflection and launches
 * OverSeaActivity with a signing certificate installed. It then marks the terms as agreed, calls
 * TXInitSDK and polls until the init answer has stored an update code. All waiting goes through
 * until(), which repeats settle(): the main looper is idled between short sleeps, so answers
 * posted from background threads get run. Screens the host starts are built from its next started
 * intent, and views are found by resource name for typing and tapping.
 */
package com.belnoro.ro.and;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do as Android, Unity and the player: launch, wait, find views, type and tap. */
final class PassportHost {
    /**
     * The tests register this id and key with their PassportServer and pass the same pair to
     * TXInitSDK, so the two must stay equal.
     */
    static final String GAME = "YOUR_TXWY_GAME_ID";
    static final String KEY = "YOUR_TXWY_SECRET_KEY";

    static <T extends Activity> T launch(Class<T> type) {
        // An installed app carries its signing certificate, which the passport reads.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082019a30820103a0030201020204")};
        // setup() takes the activity through create, start and resume, so the certificate set
        // above is already in place for anything those steps read.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Runs the main looper for a while, so background answers posted to it arrive. */
    static void settle(long millis) {
        // The loop runs at least once, so settle(0) still idles, sleeps 20 ms and idles again;
        // settle(50) does about three idle-and-sleep rounds before the final idle.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the loop goes on until the deadline anyway.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // One more idle after the last sleep, so tasks posted during that sleep are not left
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (at most 10 s). */
    static void until(java.util.function.BooleanSupplier condition) {
        // The condition is checked before each settle(50), so a condition that is already true
        // costs no waiting. After 200 rounds the method returns without failing, and the caller's
        // own assertion reports the timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) settle(50);
    }

    /** Unity's TXInitSDK, answered by the passport server; the player has agreed to the terms before. */
    static OverSeaActivity initialised() {
        // The passport keeps process-wide state (set up once, repeat guards); each test is a new start.
        reset(com.soldevel.passport.xdsdk.CometPassport.class, "isOnceSetAppinfo", false);
        reset(com.soldevel.passport.xdsdk.CometPassport.class, "m_obj", null);
        reset(SDKTxwyPassport.class, "mClickTime", 0L);
        reset(com.soldevel.passport.sdk.IabPayment.class, "ourInstance", null);
        reset(com.soldevel.passport.xdsdk.pull.JobSchedulerManager.class, "instance", null);
        // Launched only after the resets, so the new activity meets a passport with its static
        // fields cleared.
        OverSeaActivity activity = launch(OverSeaActivity.class);
        SP.putBoolean(activity, Constants.TERMS_AGREE, true);
        activity.TXInitSDK(GAME, KEY, "wegames_ro_gp", "tw");
        // Init counts as done once the UPDATE_CODE preference exists; other answers, such as the
        // public key, may still arrive later.
        until(() -> initDone(activity));
        return activity;
    }

    /**
     * Sets a static field (null receiver) whatever its access. Any reflective failure, such as a
     * field name that no longer exists, stops the test with an IllegalStateException.
     */
    private static void reset(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean initDone(Activity activity) {
        // -1 is the default when nothing was stored, so any stored code, 0 included, counts as
        // done.
        return SP.getInt(activity, Constants.UPDATE_CODE, -1) != -1;
    }

    /** The passport screen the host activity started last, created as Android would. */
    static MainActivity passportScreen(Activity host) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call yields
        // the next screen started, in order.
        Intent next = shadowOf(host).getNextStartedActivity();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets work posted during the screen's setup run before the test touches it.
        settle(0);
        return screen;
    }

    /** Unity's TXSignIn, with the passport's 3-second repeat guard over. */
    static MainActivity signInScreen(OverSeaActivity activity) {
        // lastClick is static, so a sign-in earlier in the same test, as before a sign-out, would
        // otherwise block this one.
        SDKTxwyPassport.lastClick = 0;
        activity.TXSignIn();
        return passportScreen(activity);
    }

    /** The last message sent to Unity, or "" when none was. */
    static String lastMessage() {
        java.util.List<String> sent = com.unity3d.player.UnityPlayer.sentMessages();
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    /**
     * A name with no such id gives 0, which matches no view, so type and tap then fail with a
     * NullPointerException.
     */
    static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * setText replaces what the field held, so a retyped password is not appended to the old one.
     */
    static void type(Activity screen, String field, String text) {
        ((EditText) screen.findViewById(id(field))).setText(text);
    }

    static void tap(Activity screen, String view) {
        // Run before every click, so taps in quick succession each start from the same click-time
        // state rather than the previous tap's.
        XDHelper.initLastClickTime();
        screen.findViewById(id(view)).performClick();
        // settle(0) runs what the click posted to the main looper before the test checks the
        // outcome.
        settle(0);
    }

    private PassportHost() {
    }
}

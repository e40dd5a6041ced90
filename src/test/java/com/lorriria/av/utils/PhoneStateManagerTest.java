/*
 * Checks how PhoneStateManager turns phone-call state into listener callbacks, recording each
 * callback's name in events. With READ_PHONE_STATE granted it follows the telephony call state;
 * without it, the audio mode drives the same two callbacks. Each test starts the manager, runs a
 * sequence, stops it, makes one more change and expects exactly one interrupted followed by one
 * resumed.
 */
package com.lorriria.av.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit builds a new test instance per test, so each test gets its own manager and an empty
     * events list.
     */
    private final PhoneStateManager manager = new PhoneStateManager(app, new PhoneStateManager.PhoneStatusListener() {
        @Override
        public void onInterruptedByPhoneCall() {
            events.add("interrupted");
        }

        @Override
        public void onResumedByPhoneCall() {
            events.add("resumed");
        }
    });

    @Test
    public void callStateInterruptsOnOffHookResumesOnIdleAndStopUnregisters() {
        // Granting the permission before start() puts the manager on the telephony path this test
        // covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        manager.start();
        // Ringing alone does not interrupt, and the repeated OFFHOOK does not add a second
        // interrupted.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After stop(), the last OFFHOOK produces nothing, which shows the listener was removed.
        manager.stop();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(List.of("interrupted", "resumed"), events);
    }

    @Test
    public void withoutPhonePermissionTheAudioModeTellsInCallAndResume() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        manager.start();
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.setMode(AudioManager.MODE_IN_CALL);
        audio.setMode(AudioManager.MODE_NORMAL);
        // Idling the main looper runs any callbacks queued there; the first MODE_NORMAL, before
        // any call, produces no resumed.
        shadowOf(Looper.getMainLooper()).idle();
        manager.stop();
        audio.setMode(AudioManager.MODE_IN_CALL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("interrupted", "resumed"), events);
    }
}

/*
 * Robolectric tests of OverSeaActivity through the calls Unity makes on it. They cover SDK
 * start-up against a local passport server and level logs reaching a local 113 tool server. They
 * also cover voice recording to WAV and MP3 in both launcher activities, the emulator check, the
 * quit dialog, the back key, and the forwarding of permission and activity results. launch builds
 * the activity, and settle is called between steps to let queued and background work progress
 * before checking. Tests that set a global, such as a system property or the signed-in Facebook
 * user, undo it afterwards so each test starts clean.
 */
package com.belnoro.ro.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belnoro.ro.and.PassportHost.launch;
import static com.belnoro.ro.and.PassportHost.settle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.google.firebase.FirebaseApp;
import com.soldevel.passport.server.PassportServer;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.unity3d.player.UnityPlayer;
import com.xd.util.PermissionUtil;
import com.xd.util.PermissionUtilListener;
import com.zenlelix.RODevelop.UnitySavePicActivity;

import tool113server.Tool113Server;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** The start: OverSeaActivity as Unity launches it and calls it. */
@RunWith(RobolectricTestRunner.class)
public class OverSeaActivityTest {
    /**
     * Runs after every test, so a sign-in in one test cannot leak into the next.
     */
    @After
    public void signOutOfFacebook() {
        // The Facebook stand-in keeps the signed-in user for the process, as the SDK keeps it for the app.
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void initSdksStartsTool113ThePassportAndFirebase() throws Exception {
        PassportServer server = new PassportServer();
        // Registers the id and key the activity sends, so the server recognises its init call.
        server.addGame("YOUR_TXWY_GAME_ID", "YOUR_TXWY_SECRET_KEY");
        server.start();
        try {
            OverSeaActivity activity = launch(OverSeaActivity.class);
            // Checks that launch registered the activity as Unity's current one.
            assertEquals(activity, UnityPlayer.currentActivity);
            activity.InitSdks();
            // Up to 100 rounds of settle(100) before giving up; if init never arrives, the asserts
            // below fail.
            for (int i = 0; i < 100 && !server.requests().toString().contains("/api2/init"); i++) settle(100);

            assertTrue(server.requests().toString().contains("POST /api2/init appid=YOUR_TXWY_GAME_ID"));
            assertTrue(server.requests().toString().contains("fuid=wegames_ro_gp"));
            // InitSdks stores the 113 tool key in the online_tool_sdk_user preferences.
            assertEquals("YOUR_TOOL113_KEY", activity.getSharedPreferences("online_tool_sdk_user", 0).getString("ot_key", ""));
            // Firebase counts as started once an app instance exists.
            assertFalse(FirebaseApp.getApps(activity).isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void levelLogReachesThe113Tool() throws Exception {
        Tool113Server tool = new Tool113Server();
        // Points SdkConfig.getServerUrl at the local server, so ActionTask posts to its /action
        // path.
        System.setProperty("assistant113.server", tool.url());
        try {
            OverSeaActivity activity = launch(OverSeaActivity.class);
            activity.InitSdks();
            activity.addLevelLog("level 10");
            for (int i = 0; i < 100 && tool.events().isEmpty(); i++) settle(100);
            // The level text arrives as the form's event field, and the key is the app key set by
            // InitSdks.
            assertEquals("level 10", tool.events().get(0).get("event"));
            assertEquals("YOUR_TOOL113_KEY", tool.events().get(0).get("key"));
        } finally {
            System.clearProperty("assistant113.server");
            tool.stop();
        }
    }

    @Test
    public void voiceMessageLeavesAWavAndASmallerMp3AndTellsUnity() throws Exception {
        // Feeds every AudioRecord read a 440 Hz sine of amplitude 8000, as 16-bit little-endian
        // samples at 16 kHz, paced like real time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // t is the running sample index, kept across reads so the wave stays continuous.
            private int t;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                ByteBuffer b = ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN);
                // Each 16-bit sample fills 2 bytes, so a read holds sizeInBytes/2 samples; sample
                // t sits at time t/16000 s.
                for (int i = 0; i < sizeInBytes / 2; i++, t++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0)));
                try {
                    // 16 000 two-byte samples per second is 32 bytes per millisecond, so a read
                    // lasts as long as its audio, e.g. 3200 bytes sleep 100 ms.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Whole samples only: an odd size drops its last byte, e.g. 1025 gives 1024.
                return sizeInBytes / 2 * 2;
            }
        });
        // The same checks run for both launchers, each through the base-class methods Unity calls
        // by name.
        for (Class<? extends UnitySavePicActivity> type : List.of(OverSeaActivity.class, KoreanActivity.class)) {
            UnitySavePicActivity activity = launch(type);
            File wav = new File(activity.getFilesDir(), type.getSimpleName() + ".wav");
            File mp3 = new File(activity.getFilesDir(), type.getSimpleName() + ".mp3");
            // Earlier messages belong to earlier work; the one checked below must be the first
            // sent after recording.
            int sent = UnityPlayer.sentMessages().size();

            activity.InitSpeechRecognizer(wav.getPath());
            activity.startRecognizerHandler();
            // 400 ms of recording at 32 bytes per ms is about 12 800 bytes of audio.
            Thread.sleep(400);
            activity.stopRecognizerHandler();

            try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
                byte[] riff = new byte[4];
                f.readFully(riff);
                assertEquals("RIFF", new String(riff, "US-ASCII"));
                // In the 44-byte WAV header, the data size sits at offset 40 in little-endian
                // order, hence reverseBytes on the big-endian readInt; it must equal the file
                // length minus the header.
                f.seek(40);
                assertEquals(wav.length() - 44, Integer.reverseBytes(f.readInt()));
            }
            // More than 3200 sample bytes, i.e. over 100 ms of audio, shows recording ran, with
            // slack for start and stop.
            assertTrue(wav.length() > 44 + 3200);
            // At 32 kbit/s, mono MP3 is 4000 bytes per second against 32 000 for the WAV, so it
            // must be the smaller file.
            assertTrue(mp3.length() > 0 && mp3.length() < wav.length());
            // The voice result reaches Unity as a SpeechRecognizer.SetResult message.
            assertEquals("SpeechRecognizer.SetResult([voice])", UnityPlayer.sentMessages().get(sent));
        }
    }

    @Test
    public void blueStacksAnswerFollowsTheDeviceProperties() {
        OverSeaActivity activity = launch(OverSeaActivity.class);
        // The answer is a string for Unity, "true" or "false".
        assertEquals("false", activity.BlueStacksIsEmulator());
        // A generic emulator fingerprint flips the answer, showing that the check reads Build
        // values when called, not at launch.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/1:userdebug/dev-keys");
        assertEquals("true", activity.BlueStacksIsEmulator());
    }

    @Test
    public void nativeKillDialogFinishesOnYesAndStaysOnNo() throws Exception {
        OverSeaActivity activity = launch(OverSeaActivity.class);
        // The dialog goes through the main looper, so settle runs before looking for it.
        activity.AndroidNativeKill();
        settle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button must close the dialog and keep the game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second call must show a new dialog, since the first was dismissed.
        activity.AndroidNativeKill();
        settle(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        // isFinishing turns true once finish has been called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyIsReportedToUnity() {
        OverSeaActivity activity = launch(OverSeaActivity.class);
        // false means onKeyDown leaves the key unconsumed, yet the message still goes to Unity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The newest message must be the back-key one, naming its target object and method.
        assertEquals("TXWY.TXWYKeyDownBack()", UnityPlayer.sentMessages().get(UnityPlayer.sentMessages().size() - 1));
    }

    @Test
    public void resultsGoToPermissionUtilAndToThePassportFirst() {
        OverSeaActivity activity = launch(OverSeaActivity.class);
        final List<String> heard = new ArrayList<>();
        // Records what PermissionUtil hands to its listener, one entry per permission.
        PermissionUtil.initListener(new PermissionUtilListener() {
            public void test() {
            }

            public void onRequestPermissionsResult(int requestCode, String permission, int grant, boolean noRemind) {
                heard.add(requestCode + " " + permission + " " + grant);
            }
        });
        activity.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // PERMISSION_GRANTED is 0, so the entry ends in 0.
        assertEquals(List.of("123 android.permission.CAMERA 0"), heard);

        // Facebook's sign-in result is the passport's; another one goes on to Unity's activity.
        FacebookHelper.model().onCreate(activity);
        // Starts a Facebook login, so a REQUEST_LOGIN result belongs to it.
        FacebookHelper.model().doLogin(activity);
        // Clears the logs so only the two results below are counted.
        ShadowLog.clear();
        activity.onActivityResult(com.facebook.CallbackManager.REQUEST_LOGIN, Activity.RESULT_OK, null);
        // A login result taken by the passport logs nothing under Overseas.
        assertTrue(ShadowLog.getLogsForTag("Overseas").isEmpty());
        activity.onActivityResult(77, Activity.RESULT_OK, null);
        // Any other request code goes on and is logged exactly once under Overseas.
        assertEquals(1, ShadowLog.getLogsForTag("Overseas").size());
    }
}

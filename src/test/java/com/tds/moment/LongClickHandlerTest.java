/*
 * Robolectric tests of the save-image action in the bottom sheet that LongClickHandler shows.
 * setUp writes a three-byte file and hands its file URI to the handler as type 1 data. It then
 * shows the sheet and clicks its first row, which starts a storage permission request. Each test
 * answers that request through the permission fragment and waits for the handler's boolean result,
 * which lands in results. A grant must copy the bytes into the public Pictures directory and
 * broadcast a media scan of the copy; a denial must report false and broadcast nothing.
 */
package com.tds.moment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.tds.moment.view.BottomSheet;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LongClickHandlerTest {
    /**
     * The order matters. The request's names extra is compared with this array, and the same array
     * is passed back as the permissions that were answered.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled by the handler's callback; each test expects exactly one entry.
     */
    private final List<Boolean> results = new ArrayList<>();
    private Activity activity;
    private File image;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapTapMomentSdk.initSdk(activity, "client-1", false);
        image = tmp.newFile("cat.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        JSONObject data = new JSONObject().put("type", 1).put("data", image.toURI().toString());
        LongClickHandler.newInstance(data, results::add).handler(activity);
        // Idling the main looper runs the pending fragment transaction, so the sheet's view exists
        // before the code searches it.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's first row is "save image"
        BottomSheet sheet = (BottomSheet) activity.getFragmentManager().findFragmentByTag(BottomSheet.TAG);
        ((ViewGroup) sheet.getView().findViewById(Utils.getViewId(activity, "ll_container"))).getChildAt(0).performClick();
        // A second idle lets the click's posted work run, including the start of the permission
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPermissions(int result) throws InterruptedException {
        // The system's permission page is asked for both
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(STORAGE, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        Fragment asking = activity.getFragmentManager().findFragmentByTag("TdsPermissionFragment");
        // The shadow application is granted the permissions too, so that later permission checks
        // agree with the granted answer. A denial leaves them ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        // Both entries get the same result, so a half-granted answer is never exercised.
        asking.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{result, result});
        // Saving may finish on another thread. The loop polls up to 500 times at 10 ms each, about
        // 5 s, and idles the main looper every round so posted callbacks run. It stops as soon as
        // a result arrives, and on timeout it returns quietly and leaves the assertions to fail.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savingAnImageAsksForStorageThenSavesItAndAnnouncesTheFile() throws Exception {
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(true), results);
        // The first broadcast is the media scan. Its data URI carries the path of the saved copy.
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        // The copy sits directly in Pictures and holds the same {1, 2, 3} written in setUp.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aDeniedStoragePermissionEndsWithoutSaving() throws Exception {
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(false), results);
        assertTrue(shadowOf(activity).getBroadcastIntents().isEmpty());
    }
}

/*
 * Checks the activity-facing permission helper. A permission that is already granted is answered
 * at once through the activity's onRequestPermissionsResult. A comma-separated list that holds
 * anything not yet granted goes to the system request with its code. HostActivity records each
 * answer it hears.
 */
package com.zenlelix.RODevelop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    /** The launcher activity's part: it hears every answer in onRequestPermissionsResult. */
    public static class HostActivity extends UnitySavePicActivity {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Logged as the code, the comma-joined permissions and the number of results, e.g. "7
            // android.permission.CAMERA 1".
            answers.add(requestCode + " " + String.join(",", permissions) + " " + grantResults.length);
        }
    }

    @Test
    public void grantedPermissionsAnswerAtOnceOthersAreRequested() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionUtil.requestCameraPermission(activity, 7);
        // The camera was granted beforehand, so the answer arrives right away, with no system
        // request.
        assertEquals(List.of("7 android.permission.CAMERA 1"), activity.answers);

        PermissionUtil.requestPermissionWithString(activity, Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO, 8);
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both permissions are requested together, including the one already granted.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Still one answer: requested permissions are answered only when the system replies.
        assertEquals(1, activity.answers.size());
    }
}

/*
 * Covers small helpers the Unity side calls directly: the clipboard bridge, notch detection, file
 * copy, delete, MD5 and path helpers, KeyValueStore's save rule, and the notification channel. The
 * clipboard and notch calls need a live activity, so the first test builds one and later clears
 * UnityPlayer.currentActivity to check the failing return. File checks stay inside a temporary
 * folder.
 */
package com.zenlelix.RODevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.KeyValueStore;
import app.util.FileUtil;
import app.util.SystemUtil;

@RunWith(RobolectricTestRunner.class)
public class GameUtilitiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clipboardAndNotchAsUnityCallsThem() {
        Activity activity = Robolectric.buildActivity(UnitySavePicActivity.class).setup().get();
        // 0 means the copy was accepted; the clipboard is written through the main looper, so it
        // is idled before reading.
        assertEquals(0, Clipboard.CopyToClipBoard("invite-42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());

        assertFalse(DeviceNotchTools.CheckIsNotchScreen(activity.getWindow()));
        // A null window gives false rather than an exception.
        assertFalse(DeviceNotchTools.CheckIsNotchScreen(null));
        UnityPlayer.currentActivity = null;
        // With no current activity the copy returns -1.
        assertEquals(-1, Clipboard.CopyToClipBoard("lost"));
    }

    @Test
    public void filesAreCopiedDeletedHashedAndNamed() throws Exception {
        File src = tmp.newFile("a.txt");
        Files.write(src.toPath(), new byte[2500]);
        String dest = tmp.getRoot() + "/b.txt";
        assertTrue(FileHelper.copyFile(src, dest));
        assertEquals(FileUtil.computeMd5(src), FileUtil.computeMd5(new File(dest)));
        // A successful copy leaves no .back file next to the destination.
        assertFalse(new File(dest + ".back").exists());
        // A missing source gives false.
        assertFalse(FileHelper.copyFile(new File(tmp.getRoot(), "none"), dest));

        File dir = tmp.newFolder("d");
        Files.write(new File(tmp.newFolder("d", "e"), "f").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The MD5 of the three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.computeMd5(new File(dir, "e/f")));
        // A missing file gives null, not a digest.
        assertNull(FileUtil.computeMd5(new File(dir, "none")));
        // deleteFile returns false for this directory, which still holds e/f; deleteDir removes it
        // with its contents.
        assertFalse(FileUtil.deleteFile(dir.getPath()));
        assertTrue(FileHelper.deleteDir(dir));
        assertFalse(dir.exists());
        // deleteDir returns false when given a plain file.
        assertFalse(FileHelper.deleteDir(src));

        // The file name is taken from the URL path with the query dropped and joined to the
        // directory.
        assertEquals("/d/y.zip", FileUtil.buildPath("http://127.0.0.1/x/y.zip?v=2", "/d"));
        // A partial download lives at the final path plus .tp.
        assertEquals("/d/y.zip.tp", FileUtil.getTempPath("/d/y.zip"));
    }

    @Test
    public void keyValueStoreRewritesItsFileOnlyAfterRemovals() throws Exception {
        KeyValueStore store = new KeyValueStore();
        store.path = tmp.getRoot() + "/kv";
        store.entries.put("a.bin", "1");
        store.entries.put("b.bin", "2");
        // With no removed keys, saving writes nothing, so the file is never created.
        store.saveToFile();
        assertFalse(new File(store.path).exists());

        store.removedKeys.add("a.bin");
        store.saveToFile();
        // After a removal the whole file is rewritten as key;value lines for the remaining
        // entries, and the removal list is emptied.
        assertEquals(List.of("b.bin;2"), Files.readAllLines(new File(store.path).toPath()));
        assertTrue(store.removedKeys.isEmpty());
    }

    @Test
    public void notificationChannelComesFromTheServiceStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // The download_done string must resolve to a real resource id.
        assertNotEquals(0, SystemUtil.getIdentifier(context, "download_done", "string"));
        // Notifications read as disabled until the channel has been created.
        assertFalse(SystemUtil.areNotificationsEnabled(context));
        SystemUtil.createNotificationChannel(context);
        assertTrue(SystemUtil.areNotificationsEnabled(context));
    }
}

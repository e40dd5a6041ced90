/*
 * Drives DownloadService the way the Unity side does: bind, take the service from LocalBinder, and
 * set the download and unzip handlers in place of the C# callbacks. Downloads come from a local
 * ResourceFileServer serving a generated zip. The handlers are called from worker threads and the
 * main looper, so each callback becomes a string in one list guarded by the test's monitor.
 * await() idles the main looper while polling for an expected event. The tests check event order,
 * the files on disk, the final notification, and how MD5 failures are retried.
 */
package com.zenlelix.RODevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenlelix.Download.DownloadHandlerForCSharp;
import com.zenlelix.Download.DownloadTaskManager;
import com.zenlelix.Download.UnzipHandlerForCSharp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

import app.util.FileUtil;
import resserver.ResourceFileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ResourceFileServer server;
    private DownloadService service;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File served = tmp.newFolder("served");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(served, "res.zip")))) {
            out.putNextEntry(new ZipEntry("data/level1.txt"));
            out.write("level one".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("data/big.bin"));
            // 300000 zero bytes give the unzip a large entry beside the small text one.
            out.write(new byte[300000]);
        }
        server = new ResourceFileServer(served);
        // As Unity does: bind, take the service from the binder, set both C# handlers.
        service = ((DownloadService.LocalBinder) Robolectric.setupService(DownloadService.class)
                .onBind(new Intent())).getService();
        // Each callback records a fixed prefix plus its values, e.g. "download failure 7 200",
        // which count() and has() match against.
        service.setDownloadHandler(new DownloadHandlerForCSharp() {
            public void handleStart() { add("download start"); }
            public void progress(int percent, String size) { add("download progress " + percent); }
            public void complete(String path) { add("download complete " + new File(path).getName()); }
            public void failure(int state, String msg, int code) { add("download failure " + state + " " + code); }
        });
        service.setUnzipHandler(new UnzipHandlerForCSharp() {
            public void handleStart() { add("unzip start"); }
            public void progress(int percent) { add("unzip progress " + percent); }
            public void complete() { add("unzip complete"); }
            public void failure(String msg, int errorCode) { add("unzip failure " + errorCode); }
        });
    }

    @After
    public void tearDown() {
        service.onDestroy();
        server.stop();
    }

    /**
     * Synchronized with has and count, because callbacks add from other threads while the test
     * thread reads.
     */
    private synchronized void add(String event) {
        events.add(event);
    }

    private synchronized boolean has(String event) {
        return events.contains(event);
    }

    private synchronized long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with a 10 ms pause, about 10 s in all; each round idles the main
        // looper so callbacks posted to it are delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so that a timeout fails here.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsVerifiesUnzipsAndReportsAllDone() throws Exception {
        File zip = new File(tmp.getRoot(), "served/res.zip");
        String md5 = FileUtil.computeMd5(zip);
        File dl = new File(tmp.getRoot(), "dl");
        File out = new File(tmp.getRoot(), "out");
        service.initDownload(dl.getPath(), out.getPath(), 1);

        service.startDownload(server.url("res.zip"), md5, "", 1, 0);
        await(() -> has("download complete res.zip"));
        // The saved file hashes to the MD5 that startDownload was given.
        assertEquals(md5, FileUtil.computeMd5(new File(dl, "res.zip")));

        service.startUnzip(new File(dl, "res.zip").getPath(), 1);
        await(() -> has("unzip complete"));
        assertEquals("level one", new String(Files.readAllBytes(new File(out, "data/level1.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dl, "res.zip").exists());

        List<String> seen;
        // Copied under the same lock, so no late callback changes the list while its order is
        // checked.
        synchronized (this) {
            seen = new ArrayList<>(events);
        }
        assertEquals("download start", seen.get(0));
        // Progress reaches 100 before completion is reported.
        assertTrue(seen.indexOf("download progress 100") < seen.indexOf("download complete res.zip"));
        assertTrue(seen.indexOf("unzip start") < seen.indexOf("unzip complete"));
        assertTrue(service.isAllDownloadDone());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification read back under id 2056 must carry the all-done text.
        ShadowNotification ntf = shadowOf(shadowOf(nm).getNotification(2056));
        assertEquals("All resources are ready", ntf.getContentText());
    }

    @Test
    public void wrongMd5FailsAndIsRetriedUpToTheLimit() throws Exception {
        service.initDownload(new File(tmp.getRoot(), "dl").getPath(), new File(tmp.getRoot(), "out").getPath(), 1);
        // This digest does not match the served file, so every finished download fails its check.
        service.startDownload(server.url("res.zip"), "0123456789abcdef0123456789abcdef", "", 1, 0);
        for (int attempt = 1; attempt <= 3; attempt++) {
            final long failures = attempt;
            // An MD5 mismatch reports state 7 together with the server's 200; the wait is for
            // exactly as many failures as attempts so far.
            await(() -> count("download failure 7 200") == failures);
            // The C# side resumes after each failure; a task started three times is dropped.
            DownloadTaskManager.getInstance().resumeDownload();
        }
        // A pause after the third resume, so a fourth attempt, had one started, would show up in
        // the counts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count("download failure"));
        // Three requests reached the server, one start and two resumes; the third resume started
        // nothing.
        assertEquals(3, server.hits("res.zip"));
        assertFalse(has("download complete res.zip"));
    }
}

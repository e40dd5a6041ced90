/*
 * Runs an UnzipTask over a two-entry zip whose entries sit in sub-folders, then checks the
 * callbacks and the result. The task runs off the test thread and reports through ProcessHandler,
 * so each callback is recorded in order and the test waits on a latch that complete or failure
 * releases. The entries must then be extracted with their folders, progress must reach 100 just
 * before complete, and the zip must be gone.
 */
package com.zenlelix.Download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsEveryEntryReportsProgressAndDeletesTheZip() throws Exception {
        File zip = tmp.newFile("res.zip");
        byte[] big = new byte[20000];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries in sub-folders require the task to create parent directories that do not
            // exist yet.
            out.putNextEntry(new ZipEntry("a/readme.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("b/data.bin"));
            out.write(big);
        }
        File dir = tmp.newFolder("out");
        List<String> events = new ArrayList<>();
        // Counted down by both complete and failure, so a failing unzip also ends the wait and the
        // event list shows which one ran.
        CountDownLatch done = new CountDownLatch(1);
        UnzipTask task = new UnzipTask(zip.getPath(), dir.getPath(), new ProcessHandler() {
            public void handleStart(AsyncTask t) { events.add("start"); }
            public void progress(AsyncTask t) { events.add("progress " + t.getPercent()); }
            public void complete(AsyncTask t) { events.add("complete"); done.countDown(); }
            public void failure(AsyncTask t, int code, String msg, int retry) { events.add("failure " + code); done.countDown(); }
        });
        task.start();
        // The 10 s limit makes a task that never reports fail here instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("start", events.get(0));
        assertEquals("complete", events.get(events.size() - 1));
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "a/readme.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(big.length, new File(dir, "b/data.bin").length());
        // The zip is deleted after its entries are extracted.
        assertFalse(zip.exists());
    }
}

/*
 * Exercises the DownloadTaskManager singleton against a local ResourceFileServer that serves a
 * generated zip. It covers resuming from a partial .tp file, a server that ignores Range, stopping
 * a download, and a 404. The manager reports only by messages sent to the host handler, so that
 * handler is replaced with one that copies each message into a queue on the sending thread, and
 * tests read the queue in order. Directories and handler are set before each test and clear() runs
 * after it, because the singleton keeps state between tests.
 */
package com.zenlelix.Download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.FileUtil;
import resserver.ResourceFileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ResourceFileServer server;
    private DownloadTaskManager manager;
    private File zip;
    /**
     * Filled from download and unzip worker threads and drained by next(); a blocking queue lets
     * the test thread wait for them.
     */
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    /**
     * Run on the sending thread when DOWNLOADSTART is sent, to act while the download is in
     * progress.
     */
    private Runnable onStart;

    /** The host's handler: keeps each message as it is sent, on the sending thread. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // A copy is kept so later changes to the sent message cannot alter what was recorded.
            messages.add(Message.obtain(msg));
            if (msg.what == Constants.DOWNLOADSTART && onStart != null) onStart.run();
            // Returning true without enqueueing keeps delivery off the main looper, which nothing
            // here idles.
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        File served = tmp.newFolder("served");
        zip = new File(served, "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.bin"));
            byte[] data = new byte[200000];
            // Seeded random bytes hardly compress, so the zip stays far larger than the 1000-byte
            // partial file used below.
            new Random(5).nextBytes(data);
            out.write(data);
        }
        server = new ResourceFileServer(served);
        manager = DownloadTaskManager.getInstance();
        // Downloads go to dl, with a .tp suffix until finished; unzipped entries go to out.
        manager.setDownloadDirPath(tmp.getRoot() + "/dl");
        manager.setUnzipDirPath(tmp.getRoot() + "/out");
        manager.setMsgHandler(handler);
    }

    @After
    public void tearDown() {
        manager.clear();
        server.stop();
    }

    private Message next(int what) throws InterruptedException {
        while (true) {
            // Skips progress and other messages; waiting at most 10 s for each means a silent
            // worker fails the assertion rather than hanging.
            Message msg = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message " + what, msg);
            // A failure message ends the wait early, so the assertion shows the failure code
            // instead of a timeout.
            if (msg.what == what || msg.what == Constants.DOWNLOADFAILURE || msg.what == Constants.UNZIPFAILURE) {
                assertEquals(what, msg.what);
                return msg;
            }
        }
    }

    @Test
    public void resumesAPartialDownloadThenUnzipsIt() throws Exception {
        byte[] all = Files.readAllBytes(zip.toPath());
        new File(tmp.getRoot(), "dl").mkdirs();
        // The first 1000 bytes of the zip play the part of an interrupted earlier download, so the
        // manager resumes from byte 1000.
        Files.write(new File(tmp.getRoot(), "dl/res.zip.tp").toPath(), Arrays.copyOf(all, 1000));

        // The served zip's MD5 is passed so the finished file is checked against it.
        manager.startDownloadFile(server.url("res.zip"), FileUtil.computeMd5(zip), "res.zip");
        next(Constants.DOWNLOADSTART);
        Message done = next(Constants.DOWNLOADCOMPLETE);
        assertEquals(tmp.getRoot() + "/dl/res.zip", done.obj);
        // Once the task has completed no task is counted, so the counter reads 0/0.
        assertEquals("0/0", manager.getTaskTaskPercent());

        manager.startUnzip((String) done.obj);
        next(Constants.UNZIPSTART);
        next(Constants.UNZIPCOMPLETE);
        assertEquals(200000, new File(tmp.getRoot(), "out/a.bin").length());
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileStartsTheFileAgain() throws Exception {
        byte[] all = Files.readAllBytes(zip.toPath());
        new File(tmp.getRoot(), "dl").mkdirs();
        Files.write(new File(tmp.getRoot(), "dl/res.zip.tp").toPath(), Arrays.copyOf(all, 1000));
        // This server ignores the Range header and answers 200 with the whole file.
        ServerSocket raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = raw.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads up to the blank line that ends the request headers and ignores them, Range
                // included.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + all.length + "\r\nConnection: close\r\n\r\n").getBytes());
                socket.getOutputStream().write(all);
            } catch (Exception closed) {
            }
        }).start();

        manager.startDownloadFile("http://127.0.0.1:" + raw.getLocalPort() + "/res.zip", FileUtil.computeMd5(zip), "res.zip");
        next(Constants.DOWNLOADCOMPLETE);
        raw.close();
        // The result equals the whole file, not the 1000 partial bytes followed by the whole file:
        // a 200 reply to a resume restarts from byte 0.
        assertArrayEquals(all, Files.readAllBytes(new File(tmp.getRoot(), "dl/res.zip").toPath()));
    }

    @Test
    public void aStoppedDownloadFailsWithScope4AndLeavesNoFile() throws Exception {
        // Stopping from the DOWNLOADSTART message ends the download while it is still running.
        onStart = () -> manager.stopDownload();
        manager.startDownloadFile(server.url("res.zip"), "", "res.zip");
        Message failure = next(Constants.DOWNLOADFAILURE);
        // arg1 holds the failure scope, 4 for a stop; arg2 holds the HTTP response code, 200
        // because the server had already answered.
        assertEquals(4, failure.arg1);
        assertEquals(200, failure.arg2);
        assertFalse(new File(tmp.getRoot(), "dl/res.zip").exists());
        // Nothing is current any more, so a resume starts nothing.
        manager.resumeDownload();
        // No message within 300 ms shows that the resume started nothing.
        assertTrue(messages.poll(300, TimeUnit.MILLISECONDS) == null);
    }

    @Test
    public void aMissingFileFailsWithItsResponseCode() throws Exception {
        manager.startDownloadFile(server.url("gone.zip"), "", "gone.zip");
        Message failure = next(Constants.DOWNLOADFAILURE);
        // A missing file fails with scope 0 and the server's 404 in arg2.
        assertEquals(0, failure.arg1);
        assertEquals(404, failure.arg2);
    }
}

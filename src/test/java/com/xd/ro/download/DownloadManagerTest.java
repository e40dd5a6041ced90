/*
 * Exercises DownloadService against a local file server: three zips, a, b and c, each holding one
 * 50000-byte random entry, are served from a temporary folder, and the service's download and
 * unzip callbacks append text events to a shared list. Each test queues work with addDownload or
 * addUnzip, calls startDownload, then runs main-looper tasks until an expected event appears and
 * compares the events in the order they arrived. Several tests swap the file server for a raw
 * socket to script the HTTP answer: held back, cut off halfway, or ignoring the Range header.
 */
package com.xd.ro.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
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
import org.robolectric.shadows.ShadowStatFs;

import app.download.KeyValueStore;
import app.util.FileUtil;
import resserver.ResourceFileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Gives each test a fresh root; unzipped files go under "out" and downloads under "dl".
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ResourceFileServer server;
    private DownloadService service;
    private File served;
    /**
     * Callbacks can run on DownloadManager.callbackPool rather than on the test thread, so every
     * access goes through the synchronized add and seen.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        served = tmp.newFolder("served");
        for (String name : new String[] {"a", "b", "c"}) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(served, name + ".zip")))) {
                out.putNextEntry(new ZipEntry(name + ".bin"));
                byte[] data = new byte[50000];
                // Seeding with the name's hash keeps each zip's bytes the same from run to run
                // while a, b and c differ from one another, and so do their md5 sums.
                new Random(name.hashCode()).nextBytes(data);
                out.write(data);
            }
        }
        server = new ResourceFileServer(served);
        // The device's free space, which an unzip checks first.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // Binds the service and takes the instance out of its LocalBinder.
        service = ((DownloadService.LocalBinder) Robolectric.setupService(DownloadService.class)
                .onBind(new Intent())).getService();
        service.setDownloadCallback(new DownloadService.DownloadCallback() {
            public void progress(String url, float progress, String speed) { }
            public void complete(String url, String filePath) { add("downloaded " + new File(filePath).getName()); }
            public void failure(String url, int scope, String msg, int code) { add("download failure " + scope + " " + code); }
            // Records only whether errorMsg mentions "errorScope"; the failure test expects true
            // and a clean run expects false.
            public void downloadDone(String errorMsg) { add("download done " + (errorMsg != null && errorMsg.contains("errorScope"))); }
        });
        service.setUnzipCallback(new DownloadService.UnzipCallback() {
            public void progress(String zipFilePath, float progress) { }
            public void complete(String zipFilePath) { add("unzipped " + new File(zipFilePath).getName()); }
            public void failure(String zipFilePath, String msg, int scope) { add("unzip failure " + scope); }
            public void unzipDone() { add("unzip done"); }
        });
        // The pause test calls initDownload again with 2 as the last argument instead of 1.
        service.initDownload(tmp.getRoot() + "/out", tmp.getRoot().getPath(), 1);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        server.stop();
    }

    private synchronized void add(String event) {
        events.add(event);
    }

    /**
     * Collects a fresh list in arrival order, so callers can compare it with List.of.
     */
    private synchronized List<String> seen(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * Up to 1000 rounds of running due main-looper tasks and sleeping 10 ms, then asserts, so a
     * timeout fails the test right here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The expected size is the served file's real length, and the last argument is 0 for every
     * download this helper queues.
     */
    private void add(String name, String md5, int downloadPriority, int zipPriority) {
        service.addDownload(server.url(name + ".zip"), md5, new File(served, name + ".zip").length(),
                tmp.getRoot() + "/dl", downloadPriority, zipPriority, 0);
    }

    @Test
    public void downloadsByPriorityThenUnzipsByPriority() throws Exception {
        // Download priorities 3, 1 and 2 give the order b, c, a; zip priorities 1, 3 and 2 give
        // the unzip order a, c, b. So a, though downloaded last, is unzipped first: unzips follow
        // zip priority, not download order.
        add("a", FileUtil.computeMd5(new File(served, "a.zip")), 3, 1);
        add("b", FileUtil.computeMd5(new File(served, "b.zip")), 1, 3);
        add("c", "", 2, 2);
        service.startDownload();
        await(() -> !seen("unzip done").isEmpty());

        assertEquals(List.of("downloaded b.zip", "downloaded c.zip", "downloaded a.zip"), seen("downloaded"));
        assertEquals(List.of("unzipped a.zip", "unzipped c.zip", "unzipped b.zip"), seen("unzipped"));
        assertEquals(List.of("download done false"), seen("download done"));
        // c's entry lands under "out" at its full 50000 bytes.
        assertEquals(50000, new File(tmp.getRoot(), "out/c.bin").length());
    }

    @Test
    public void manyDownloadsSharingPrioritiesSortAsStartDownloadSortsThem() {
        List<DownloadManager.DownloadInfo> pending = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            // i % 3 yields only 0, 1 and 2 across 64 entries, so the comparator faces many ties;
            // the check is only that priorities never decrease along the list.
            pending.add(new DownloadManager.DownloadInfo(server.url(i + ".zip"), "", 1, tmp.getRoot() + "/dl", i % 3, 0, 0));
        }
        Collections.sort(pending, new DownloadInfoComparator());
        for (int i = 1; i < pending.size(); i++) {
            assertTrue(pending.get(i - 1).downloadPriority <= pending.get(i).downloadPriority);
        }
    }

    @Test
    public void failuresCarryScopeAndCodeAndAreNotRetried() throws Exception {
        // This md5 does not match a.zip, so a download answered with 200 fails its check with
        // scope 7 and code 200; "missing" has no served file and fails with scope 0 and code 404.
        add("a", "0123456789abcdef0123456789abcdef", 1, 1);
        add("missing", "", 2, 2);
        service.startDownload();
        await(() -> !seen("download done").isEmpty());
        // Waits and runs the looper once more after the done event, so any retry would have time
        // to reach the server before the hits are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("download failure 7 200", "download failure 0 404"), seen("download failure"));
        assertEquals(List.of("download done true"), seen("download done"));
        // One request for each file means neither failure was retried.
        assertEquals(1, server.hits("a.zip"));
        assertEquals(1, server.hits("missing.zip"));
    }

    @Test
    public void aDownloadEndingAfterAPauseStartsNoOther() throws Exception {
        service.initDownload(tmp.getRoot() + "/out", tmp.getRoot().getPath(), 2);
        CountDownLatch answer = new CountDownLatch(1);
        CountDownLatch callbacks = new CountDownLatch(1);
        // This server holds its answer until the test lets it go.
        ServerSocket raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = raw.accept()) {
                answer.await();
                // The ten-byte body matches both its Content-Length and the expected size of 10
                // passed below.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\nConnection: close\r\n\r\n0123456789".getBytes());
            } catch (Exception closed) {
            }
        }).start();
        // Priorities 1, 2 and 3 put a first, the held URL second and c last.
        add("a", "", 1, 1);
        service.addDownload("http://127.0.0.1:" + raw.getLocalPort() + "/held.zip", "", 10, tmp.getRoot() + "/dl", 2, 2, 0);
        add("c", "", 3, 3);
        service.startDownload();
        // a is read meanwhile; its callback waits behind this one until after the pause.
        DownloadManager.callbackPool.submit(() -> { callbacks.await(); return null; });
        Thread.sleep(500);
        // The pause lands while the held request is still waiting; only afterwards are the queued
        // callbacks released and the held server allowed to answer.
        service.pauseDownload();
        callbacks.countDown();
        answer.countDown();
        // Only a completes; the wait ends on the failure event, and c must never be requested.
        await(() -> !seen("download failure").isEmpty());
        Thread.sleep(500);
        raw.close();

        assertEquals(List.of("downloaded a.zip"), seen("downloaded"));
        assertEquals(0, server.hits("c.zip"));
    }

    @Test
    public void aHotUpdateZipWhoseFilesAreInUseIsNotUnzipped() throws Exception {
        // Marks a.bin in KeyValueStore and lists it in using_files under the root passed to
        // initDownload, which together should make the unzip refuse the zip.
        KeyValueStore.getInstance().entries.put("a.bin", "1");
        Files.write(new File(tmp.getRoot(), "using_files").toPath(), List.of("a.bin"));
        // Queues an unzip of the served zip directly, with no download step before it.
        service.addUnzip(new File(served, "a.zip").getPath(), "", 1, 1);
        service.startDownload();
        await(() -> !seen("unzip done").isEmpty());

        // The refusal reports scope 12, unzip done still fires, and the zip file stays where it
        // was.
        assertEquals(List.of("unzip failure 12"), seen("unzip failure"));
        assertEquals(List.of("unzip done"), seen("unzip done"));
        assertTrue(seen("unzipped").isEmpty());
        assertTrue(new File(served, "a.zip").exists());
        // KeyValueStore is a shared singleton, so its entries are cleared for the tests that
        // follow.
        KeyValueStore.getInstance().entries.clear();
    }

    @Test
    public void aConnectionResetAfterAGoodAnswerResumesAfterADelay() throws Exception {
        byte[] data = Files.readAllBytes(new File(served, "b.zip").toPath());
        List<String> ranges = new ArrayList<>();
        // First answer: 200 and half the bytes, then a reset; later answers serve the asked range.
        ServerSocket raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = raw.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        int from = 0;
                        // Reads headers up to the blank line and takes the start offset from
                        // "Range: bytes=N-", whose prefix is 13 characters long; with no Range
                        // header the start stays 0.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            if (line.startsWith("Range: bytes=")) from = Integer.parseInt(line.substring(13, line.indexOf('-')));
                        }
                        ranges.add("from " + from);
                        OutputStream out = socket.getOutputStream();
                        // Answers 200 for a start at 0 and 206 for a resume, with Content-Length
                        // set to the remaining bytes; for a 50200-byte file resumed from 25100,
                        // that is 25100.
                        out.write(((from == 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content") + "\r\nContent-Length: "
                                + (data.length - from) + "\r\nConnection: close\r\n\r\n").getBytes());
                        // First connection only: send half the body, flush, pause, then set
                        // SO_LINGER to 0 so the close sends a reset instead of a normal end of
                        // stream.
                        if (ranges.size() == 1) {
                            out.write(data, 0, data.length / 2);
                            out.flush();
                            Thread.sleep(200);
                            socket.setSoLinger(true, 0);
                        } else {
                            out.write(data, from, data.length - from);
                        }
                    }
                }
            } catch (Exception closed) {
            }
        });
        serving.start();
        String url = "http://127.0.0.1:" + raw.getLocalPort() + "/b.zip";
        service.addDownload(url, FileUtil.computeMd5(new File(served, "b.zip")), data.length, tmp.getRoot() + "/dl", 1, 1, 0);
        service.startDownload();
        for (int i = 0; i < 1000 && seen("downloaded").isEmpty(); i++) {
            // idleFor moves the main looper's clock forward 100 ms each round, so tasks posted
            // there with a delay come due without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        raw.close();

        assertEquals(List.of("downloaded b.zip"), seen("downloaded"));
        assertTrue(seen("download failure").isEmpty());
        // The second request starts at exactly half, so the bytes already received were kept and
        // resumed from.
        assertEquals(List.of("from 0", "from " + data.length / 2), ranges);
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileStartsTheFileAgain() throws Exception {
        byte[] data = Files.readAllBytes(new File(served, "b.zip").toPath());
        new File(tmp.getRoot(), "dl").mkdirs();
        // A partial b.zip.tp in "dl" holding the first 1000 bytes, from which the service asks to
        // resume.
        Files.write(new File(tmp.getRoot(), "dl/b.zip.tp").toPath(), Arrays.copyOf(data, 1000));
        // This server ignores the Range header and answers 200 with the whole file.
        ServerSocket raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = raw.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The request headers, Range among them, are read and then ignored.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes());
                socket.getOutputStream().write(data);
            } catch (Exception closed) {
            }
        }).start();
        String url = "http://127.0.0.1:" + raw.getLocalPort() + "/b.zip";
        service.addDownload(url, FileUtil.computeMd5(new File(served, "b.zip")), data.length, tmp.getRoot() + "/dl", 1, 1, 0);
        service.startDownload();
        await(() -> !seen("download done").isEmpty());
        raw.close();

        // The md5 check passes with no failure reported, so the whole 200 body replaced the 1000
        // partial bytes instead of being appended to them.
        assertEquals(List.of("downloaded b.zip"), seen("downloaded"));
        assertTrue(seen("download failure").isEmpty());
    }
}

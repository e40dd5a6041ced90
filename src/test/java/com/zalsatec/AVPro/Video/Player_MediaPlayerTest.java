/*
 * Drives Player_MediaPlayer through Robolectric's MediaPlayer and MediaExtractor shadows, with
 * each data source registered under a name rather than backed by real media. The file-descriptor
 * transform maps whatever the player opens to one of those names, so the shadows know its duration
 * and track format. Opening is asynchronous: OpenVideoFromFile queues a command, Update hands it
 * on, a worker finishes it, and the prepared callback then arrives via the main looper. State is
 * read back as bit flags from GetCurrentStateValues, so every status check runs Update, idles the
 * looper and calls UpdateStatus, in that order.
 */
package com.zalsatec.AVPro.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Player_MediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File video;
    private Player_MediaPlayer player;

    @Before
    public void setUp() throws IOException {
        // The file stays empty; its duration and format come only from the registrations below.
        video = tmp.newFile("clip.mp4");
        // Whatever descriptor the player opens on the file stands for the registered clip
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        // MediaInfo(5000, 100) is a 5000 ms clip, which GetDurationS reports as 5.0 s, with a 100
        // ms preparation delay in the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(5000, 100));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // GetSourceVideoFrameRate must return this value, 25.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("clip"), format, new byte[0]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new Player_MediaPlayer(0, false);
        // The activity becomes the player's context, read back later as m_Context.
        player.Initialise(activity, true, 0, 0, 0, 0, false, 0, 0, 0, 0, 0.0, 1.0f, 0.0f, false);
    }

    private void open(String path) throws InterruptedException {
        player.OpenVideoFromFile(path, null);
        player.Update();
        // m_iCurrentOpenCloseCommand returns to -1 once the worker has finished the open; the wait
        // is capped at 500 × 10 ms, about 5 s, so a stuck open fails an assertion instead of
        // hanging.
        for (int i = 0; i < 500 && player.m_iCurrentOpenCloseCommand.get() != -1; i++) {
            Thread.sleep(10);
        }
        // 100 ms of looper time covers the 100 ms preparation delay registered with MediaInfo, so
        // the prepared callback has run before the caller checks the state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int status() {
        player.Update();
        shadowOf(Looper.getMainLooper()).idle();
        player.UpdateStatus();
        // Slot 0 holds the status bit flags; slot 1 is read later as the playback position in
        // seconds.
        return (int) player.GetCurrentStateValues()[0];
    }

    @Test
    public void opensPlaysSeeksPausesAndCloses() throws Exception {
        open(video.getAbsolutePath());
        assertEquals(Player_Base.VideoState_Prepared, player.m_VideoState);
        // The decoder reports the picture size; the surface for it is made two updates later
        player.onVideoSizeChanged(player.m_MediaPlayer, 640, 360);
        player.Update();
        assertEquals(5.0, player.GetDurationS(), 0.0);
        assertEquals(25.0f, player.GetSourceVideoFrameRate(), 0.0f);
        int ready = Player_Base.Status_ReadyToPlay | Player_Base.Status_HasVideo | Player_Base.Status_HasMetadata;
        // The Updated* bits mark one-off changes, so they are masked out and only the lasting
        // state is compared.
        assertEquals(ready, status() & ~Player_Base.Status_UpdatedAssetInfo & ~Player_Base.Status_UpdatedSeekableTimeRanges
                & ~Player_Base.Status_UpdatedBufferedTimeRanges);

        player.Play();
        assertEquals(ready | Player_Base.Status_Playing, status());
        assertTrue(shadowOf(player.m_MediaPlayer).isReallyPlaying());

        player.Seek(2.0);
        // FinishedSeeking appears in the status read right after the seek; one more status() call
        // follows before the position, about 2.0 s, is read.
        assertEquals(ready | Player_Base.Status_Playing | Player_Base.Status_FinishedSeeking, status());
        status();
        assertEquals(2.0, player.GetCurrentStateValues()[1], 0.1);

        player.Pause();
        assertEquals(ready | Player_Base.Status_Paused, status());

        player.CloseVideo();
        // After CloseVideo no flag is left set, and the state goes back to VideoState_Unknown.
        assertEquals(0, status());
        assertEquals(Player_Base.VideoState_Unknown, player.m_VideoState);
    }

    @Test
    public void aVideoStoredInAnObbPlaysFromItsBytesInsideTheArchive() throws Exception {
        File obb = tmp.newFile("main.obb");
        byte[] clip = new byte[1000];
        ZipEntry entry = new ZipEntry("intro.mp4");
        // STORED keeps the entry uncompressed, so its bytes sit unchanged inside the archive and
        // can be opened at an offset; a stored entry must have its size and CRC set before it is
        // written.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(clip.length);
        CRC32 crc = new CRC32();
        crc.update(clip);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb))) {
            // A first entry means the clip cannot begin at offset 0 of the archive.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("first".getBytes());
            out.putNextEntry(entry);
            out.write(clip);
        }
        // In the local header the entry's data follows its name directly, so it starts right after
        // the first "intro.mp4", which is 9 characters long; ISO-8859-1 maps each byte to one
        // char, so the index is a byte offset.
        long start = Files.readString(obb.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("intro.mp4") + 9;
        // Only the entry's bytes within the archive stand for the clip
        DataSource.setFileDescriptorTransform((fd, offset) -> offset == start ? "obb-clip" : "elsewhere");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("obb-clip"), new ShadowMediaPlayer.MediaInfo(3000, 100));
        open("jar:file://" + obb.getAbsolutePath() + "!/intro.mp4");
        assertEquals(Player_Base.VideoState_Prepared, player.m_VideoState);
        assertEquals(3.0, player.GetDurationS(), 0.0);
    }

    @Test
    public void aSourceThatCannotBeOpenedFailsOnceWithLoadFailed() throws Exception {
        String missing = new File(tmp.getRoot(), "missing.mp4").getAbsolutePath();
        // The exception is registered for the file: URI form of the path, so setting the data
        // source throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(player.m_Context, android.net.Uri.parse("file:/" + missing)),
                new IOException("no such file"));
        open(missing);
        assertEquals(Player_Base.Status_Failed, status() & Player_Base.Status_Failed);
        assertEquals(Player_Base.ErrorCode_LoadFailed, player.GetLastErrorCode());
        // The failure flag appears in only one status read; the next read has it cleared.
        assertEquals(0, status() & Player_Base.Status_Failed);
    }
}

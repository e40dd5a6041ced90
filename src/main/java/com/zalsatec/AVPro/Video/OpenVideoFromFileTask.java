/*
 * Opens a media source for a player and hands it to MediaPlayer and, where possible, to a
 * MediaExtractor. Remote http, https, rtmp and rtsp paths go straight to the URI setters, with
 * request headers when any are given. Local paths fall through obb/zip, asset, plain file and
 * file-URI methods, and each stage is reached only when the one before it throws IOException. Once
 * a source is set, the listener object is registered, looping is applied, the shared player state
 * is marked as preparing and buffering, and asynchronous preparation starts. An IOException that
 * gets past the last stage records an error code instead.
 */
package com.zalsatec.AVPro.Video;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

// Opens the video source, trying the stream, obb/zip, asset, file and URI methods in turn
public final class OpenVideoFromFileTask implements Runnable {
    /**
     * Path or URL as the caller gave it; its lowercase copy is used only for the scheme test.
     */
    public final String filePath;
    /**
     * Player whose fields this task reads and writes: the MediaPlayer, the extractor, the context
     * and the state flags.
     */
    public final Player_MediaPlayer player;
    public final String httpHeader;
    /**
     * Byte offset where the media begins inside the source; ignored for remote streams, and
     * subtracted from the available length for assets and files.
     */
    public final long fileOffset;
    /**
     * Registered as every MediaPlayer listener once a source has been set.
     */
    public final Player_MediaPlayer thisPlayer;

    /**
     * Only stores its arguments; all work happens in run.
     */
    public OpenVideoFromFileTask(Player_MediaPlayer player, String filePath, String httpHeader, long fileOffset, Player_MediaPlayer thisPlayer) {
        this.player = player;
        this.filePath = filePath;
        this.httpHeader = httpHeader;
        this.fileOffset = fileOffset;
        this.thisPlayer = thisPlayer;
    }

    /**
     * Runs the open sequence synchronously on the calling thread up to prepareAsync; the result of
     * preparation arrives later through the listeners.
     */
    @Override
    public final void run() {
        AssetFileDescriptor assetFileDesc;
        FileDescriptor fileDesc;
        Uri uri;
        AVPLog.Debug("OpenVideoFromFileInternal: top of opening thread");
        // Clears track data and first-timestamp tracking so nothing from a previously opened
        // source carries over.
        this.player.m_aTrackInfo = null;
        this.player.m_FirstTimeStamp = 0;
        this.player.m_bGotFirstTimeStamp = false;
        try {
            String lpath = this.filePath.toLowerCase();
            MediaPlayer mediaPlayer;
            if (lpath.startsWith("http://") || lpath.startsWith("https://") || lpath.startsWith("rtmp://") || lpath.startsWith("rtsp://")) {
                if (this.httpHeader == null || this.httpHeader.isEmpty()) {
                    // A failing setDataSource here is not caught locally and jumps to the outer
                    // catch, which records the error.
                    this.player.m_MediaPlayer.setDataSource(this.filePath);
                    AVPLog.Debug("OpenVideoFromFileInternal: Playing remote file via URI");
                    // The extractor is optional: if it cannot read the source, it is released and
                    // set to null while playback setup continues.
                    this.player.m_MediaExtractor = new MediaExtractor();
                    try {
                        this.player.m_MediaExtractor.setDataSource(this.filePath);
                    } catch (IOException mediaExtractorE) {
                        AVPLog.Debug("OpenVideoFromFileInternal: mediaExtractorE = " + mediaExtractorE);
                        this.player.m_MediaExtractor.release();
                        this.player.m_MediaExtractor = null;
                    }
                } else {
                    mediaPlayer = this.player.m_MediaPlayer;
                    uri = Uri.parse(this.filePath);
                    // The player turns the header string and the key server token into a map that
                    // is sent with the request; the extractor gets the same map.
                    mediaPlayer.setDataSource(this.player.m_Context, uri, this.player.GetStringAsMap(this.httpHeader, this.player.m_KeyServerAuthToken));
                    AVPLog.Debug("OpenVideoFromFileInternal: Playing remote file via URI with header");
                    this.player.m_MediaExtractor = new MediaExtractor();
                    try {
                        this.player.m_MediaExtractor.setDataSource(this.player.m_Context, Uri.parse(this.filePath), this.player.GetStringAsMap(this.httpHeader, this.player.m_KeyServerAuthToken));
                    } catch (IOException mediaExtractorE) {
                        this.player.m_MediaExtractor.release();
                        this.player.m_MediaExtractor = null;
                    }
                }
                // Marks the source as a stream for the rest of the player, on both the plain and
                // the header path.
                this.player.m_bIsStream = true;
            } else {
                String path = this.filePath;
                // Checked against the original case; for example "file:/a/b.mp4" becomes
                // "a/b.mp4".
                if (this.filePath.startsWith("file:/")) {
                    path = this.filePath.substring(6);
                }
                try {
                    // Obb stage, the first local fallback. When no ".obb!/" is present, a
                    // deliberate IOException moves straight to the asset stage.
                    int obbFileIndex = path.lastIndexOf(".obb!/");
                    if (obbFileIndex > -1) {
                        // If ".obb!/" starts at index 40, the entry name begins at 46, and the
                        // archive path is characters 11 up to 44, ending with ".obb".
                        int zipFileNameStartIndex = obbFileIndex + 6;
                        String zipPathName = path.substring(11, obbFileIndex + 4);
                        String zipFileName = path.substring(zipFileNameStartIndex);
                        AVPLog.Debug("setMediaPlayerDataSourceFromZip: zipPathName: " + zipPathName);
                        AVPLog.Debug("setMediaPlayerDataSourceFromZip: zipFileName: " + zipFileName);
                        this.player.setMediaPlayerDataSourceFromZip(zipPathName, zipFileName, this.fileOffset);
                        AVPLog.Debug("OpenVideoFromFileInternal: laying via setMediaPlayerDataSourceFromZip method");
                    } else {
                        throw new IOException("OpenVideoFromFileInternal: Not an obb file");
                    }
                } catch (IOException e2) {
                    AVPLog.Debug("OpenVideoFromFileInternal: Failed to play via obb/zip method");
                    try {
                        // Asset stage: the name is whatever follows the last "/assets/"; without
                        // that marker lastIndexOf gives -1 and the name starts at index 7. openFd
                        // throws IOException for a missing asset, which moves on to the file
                        // stage.
                        assetFileDesc = this.player.m_Context.getAssets().openFd(path.substring(path.lastIndexOf("/assets/") + 8));
                        if (assetFileDesc != null) {
                            // The offset shifts the asset's start and shortens its length by the
                            // same amount: start 1000, length 5000 and offset 200 give start 1200
                            // and length 4800.
                            this.player.m_MediaPlayer.setDataSource(assetFileDesc.getFileDescriptor(), assetFileDesc.getStartOffset() + this.fileOffset, assetFileDesc.getLength() - this.fileOffset);
                            this.player.m_MediaExtractor = new MediaExtractor();
                            try {
                                this.player.m_MediaExtractor.setDataSource(assetFileDesc.getFileDescriptor(), assetFileDesc.getStartOffset() + this.fileOffset, assetFileDesc.getLength() - this.fileOffset);
                            } catch (IOException mediaExtractorE2) {
                                AVPLog.Debug("OpenVideoFromFileInternal: mediaExtractorE = " + mediaExtractorE2);
                                this.player.m_MediaExtractor.release();
                                this.player.m_MediaExtractor = null;
                            }
                        }
                    } catch (IOException e3) {
                        AVPLog.Debug("OpenVideoFromFileInternal: Failed to play via AssetManager method");
                        try {
                            // File stage: with no offset the whole descriptor is used; otherwise
                            // the length is the file size from the channel minus the offset.
                            if (this.fileOffset == 0) {
                                FileInputStream fileInputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(path);
                                    fileDesc = fileInputStream.getFD();
                                    this.player.m_MediaPlayer.setDataSource(fileDesc);
                                    AVPLog.Debug("OpenVideoFromFileInternal: Playing with NO offset via file descriptor method");
                                    this.player.m_MediaExtractor = new MediaExtractor();
                                    try {
                                        this.player.m_MediaExtractor.setDataSource(fileDesc);
                                    } catch (IOException mediaExtractorE3) {
                                        AVPLog.Debug("OpenVideoFromFileInternal: mediaExtractorE = " + mediaExtractorE3);
                                        this.player.m_MediaExtractor.release();
                                        this.player.m_MediaExtractor = null;
                                    }
                                } finally {
                                    // The stream is closed after both MediaPlayer and extractor
                                    // have been given its descriptor, whether or not they
                                    // succeeded.
                                    if (fileInputStream != null) {
                                        fileInputStream.close();
                                    }
                                }
                            } else {
                                FileInputStream fileInputStream2 = null;
                                try {
                                    fileInputStream2 = new FileInputStream(path);
                                    fileDesc = fileInputStream2.getFD();
                                    // A 10000-byte file with offset 512 plays 9488 bytes starting
                                    // at byte 512.
                                    this.player.m_MediaPlayer.setDataSource(fileDesc, this.fileOffset, fileInputStream2.getChannel().size() - this.fileOffset);
                                    AVPLog.Debug("OpenVideoFromFileInternal: Playing with offset via file descriptor method");
                                    this.player.m_MediaExtractor = new MediaExtractor();
                                    try {
                                        this.player.m_MediaExtractor.setDataSource(fileDesc, this.fileOffset, fileInputStream2.getChannel().size() - this.fileOffset);
                                    } catch (IOException mediaExtractorE4) {
                                        AVPLog.Debug("OpenVideoFromFileInternal: mediaExtractorE = " + mediaExtractorE4);
                                        this.player.m_MediaExtractor.release();
                                        this.player.m_MediaExtractor = null;
                                    }
                                } finally {
                                    if (fileInputStream2 != null) {
                                        fileInputStream2.close();
                                    }
                                }
                            }
                        } catch (IOException e4) {
                            // Last stage: the path is wrapped back into a file URI; if this also
                            // throws, the IOException reaches the outer catch.
                            AVPLog.Debug("OpenVideoFromFileInternal: Failed to play via File method");
                            uri = Uri.parse("file:/" + path);
                            this.player.m_MediaPlayer.setDataSource(this.player.m_Context, uri);
                            AVPLog.Debug("OpenVideoFromFileInternal: Playing via URI method");
                            this.player.m_MediaExtractor = new MediaExtractor();
                            try {
                                // Passes null headers, so the extractor request carries no extra
                                // headers.
                                this.player.m_MediaExtractor.setDataSource(this.player.m_Context, uri, null);
                            } catch (IOException mediaExtractorE5) {
                                AVPLog.Debug("OpenVideoFromFileInternal: mediaExtractorE = " + mediaExtractorE5);
                                this.player.m_MediaExtractor.release();
                                this.player.m_MediaExtractor = null;
                            }
                        }
                    }
                }
            }
            // Listeners are attached before prepareAsync so that the callbacks for this
            // preparation reach the listener object.
            this.player.m_MediaPlayer.setOnPreparedListener(this.thisPlayer);
            this.player.m_MediaPlayer.setOnVideoSizeChangedListener(this.thisPlayer);
            this.player.m_MediaPlayer.setOnErrorListener(this.thisPlayer);
            this.player.m_MediaPlayer.setOnCompletionListener(this.thisPlayer);
            this.player.m_MediaPlayer.setOnSeekCompleteListener(this.thisPlayer);
            this.player.m_MediaPlayer.setOnBufferingUpdateListener(this.thisPlayer);
            this.player.m_MediaPlayer.setOnInfoListener(this.thisPlayer);
            this.player.m_MediaPlayer.setLooping(this.player.m_bLooping);
            // The log line below names this value VideoState_Preparing; buffering is flagged at
            // the same time.
            this.player.m_VideoState = 2;
            AVPLog.Debug("OpenVideoFromFileInternal : m_VideoState = VideoState_Preparing");
            this.player.m_bIsBuffering = true;
            AVPLog.Debug("Setting m_bIsBuffering = true in OPEN");
            // Returns at once; the prepared or error listener fires later.
            this.player.m_MediaPlayer.prepareAsync();
            // The failure path below does the same reset, so the shared open/close command marker
            // is cleared however the open ends.
            this.player.m_iCurrentOpenCloseCommand.set(-1);
            AVPLog.Debug("OpenVideoFromFileInternal: bottom of opening thread");
        } catch (IOException e) {
            // Reached by an IOException from the stream setters or the final URI stage; exceptions
            // of other types are not caught here.
            AVPLog.Debug("OpenVideoFromFileInternal: Failed to open video file: " + e);
            // Error code 100 is stored on the player; the video state is left unchanged and
            // prepareAsync is not called.
            this.player.m_iLastError = 100;
            this.player.m_iCurrentOpenCloseCommand.set(-1);
            AVPLog.Debug("OpenVideoFromFileInternal: bottom of opening thread");
        }
    }
}

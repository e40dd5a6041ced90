/*
 * Adapts android.media.MediaPlayer to the Player_Base command and state model. Track counts and
 * formats come from a MediaExtractor opened on the same bytes, kept in three lists that the
 * InternalUpdate...TrackInfoNew methods index into. The underscore methods call the player
 * directly and expect it to exist. Close, deinitialise, surface, looping and volume calls check
 * for null first. Seek, buffering and error state move as the platform's callbacks arrive.
 */
package com.zalsatec.AVPro.Video;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Player on android.media.MediaPlayer. OpenVideoFromFileTask sets the source on its own thread; the
 * MediaPlayer listeners then move m_VideoState through the VideoState values that Player_Base keeps.
 */
public class Player_MediaPlayer extends Player_Base implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener
{
    /**
     * Created in InitialisePlayer and set to null by DeinitializeVideoPlayer;
     * OpenVideoFromFileInternal will not open a file without it.
     */
    protected MediaPlayer m_MediaPlayer;
    /**
     * Used only to read track formats; null when none is open, and released by CloseVideoOnPlayer.
     */
    protected MediaExtractor m_MediaExtractor;
    /**
     * The player's own track list, fetched on first use by SelectTrack and cleared by
     * CloseVideoOnPlayer so the next file fetches it again.
     */
    protected MediaPlayer.TrackInfo[] m_aTrackInfo;
    protected long m_FirstTimeStamp;
    protected boolean m_bGotFirstTimeStamp;

    // Track formats read from the extractor, by kind
    private final List<MediaFormat> m_lVideoFormats = new ArrayList<>();
    private final List<MediaFormat> m_lAudioFormats = new ArrayList<>();
    private final List<MediaFormat> m_lTextFormats = new ArrayList<>();

    public Player_MediaPlayer(int playerIndex, boolean ultraBuild)
    {
        super(playerIndex, ultraBuild);
        // Empty arrays rather than null, so readers see no tracks until UpdateVideoMetadata sizes
        // them.
        m_aVideoTrackInfo = new TrackInfoForReturn[0];
        m_aAudioTrackInfo = new TrackInfoForReturn[0];
        m_aTextTrackInfo = new TrackInfoForReturn[0];
    }

    @Override
    public boolean InitialisePlayer(boolean useAudio, int audioSubsystem, int audio360ChannelIndex, int audio360LatencyMS,
                                    int forcedFileFormat, boolean preferSoftwareDecoder,
                                    int iMinBufferMs, int iMaxBufferMs, int iBufferForPlaybackMs, int iBufferForPlaybackAfterRebufferMs,
                                    double startTimeS, float fVolume, float fPan, boolean forceRtpTCP)
    {
        // Only the player object is made here; the source is set later, when a file is opened.
        m_MediaPlayer = new MediaPlayer();
        // Volume is clamped to 0..1 and pan to -1..1, so a volume of 1.5 becomes 1 and a pan of -2
        // becomes -1.
        m_AudioVolume = Math.max(Math.min(fVolume, 1.0f), 0.0f);
        m_AudioPan = Math.max(Math.min(fPan, 1.0f), -1.0f);
        // Without audio the player is muted, and UpdateAudioVolumes then sets both channels to 0.
        m_AudioMuted = !useAudio;
        UpdateAudioVolumes();
        return true;
    }

    @Override
    public boolean OpenVideoFromFileInternal(String strFilePath, long fileOffset, String httpHeaderJson, int forcedFileFormat,
                                             int audioSubsystem, int audio360Channels, int audio360LatencyMS,
                                             boolean preferSoftwareDecoder, boolean forceRtpTCP, boolean forciblyEnableMCAsynchronousQueueing)
    {
        // Without InitialisePlayer first, there is no player to open a file on.
        if (m_MediaPlayer == null)
        {
            return false;
        }
        // Opening runs on a new thread named AVProOpenVideo, so true here means only that opening
        // has begun; the result arrives later through the player's listeners.
        new Thread(new OpenVideoFromFileTask(this, strFilePath, httpHeaderJson, fileOffset, this), "AVProOpenVideo").start();
        return true;
    }

    /**
     * Plays an entry stored (not deflated) in a zip or obb file: the archive's central directory
     * gives the entry's local header, after which its bytes are handed to the player as a range of
     * the archive.
     */
    void setMediaPlayerDataSourceFromZip(String zipPathName, String zipFileName, long fileOffset) throws IOException
    {
        // Walks the archive with plain reads: the tail, then the directory headers, then the
        // chosen entry's local header.
        try (RandomAccessFile zip = new RandomAccessFile(zipPathName, "r"))
        {
            // The end-of-central-directory record sits in the last 22 bytes plus any comment
            byte[] tail = new byte[(int) Math.min(zip.length(), 22 + 0xFFFF)];
            zip.seek(zip.length() - tail.length);
            zip.readFully(tail);
            // The tail is the whole file when the file is shorter than 22 + 0xFFFF bytes. For a
            // 1,000-byte file the tail holds all 1,000 bytes, and the search starts at index 978.
            int end = tail.length - 22;
            // Scans backwards one byte at a time, so a trailing comment of any length that fits in
            // the tail is skipped.
            while (end >= 0 && readLE(tail, end, 4) != 0x06054b50L)
            {
                end--;
            }
            if (end < 0)
            {
                throw new IOException("setMediaPlayerDataSourceFromZip: not a zip file: " + zipPathName);
            }
            // The record's 2-byte field at 10 is used as the number of directory headers to walk,
            // and its 4-byte field at 16 as the file position of the first header.
            int entries = (int) readLE(tail, end + 10, 2);
            long position = readLE(tail, end + 16, 4);
            // Each directory header has 46 fixed bytes followed by the name and two more variable
            // parts, whose lengths the fixed part holds at 28, 30 and 32.
            byte[] header = new byte[46];
            for (int i = 0; i < entries; i++)
            {
                zip.seek(position);
                zip.readFully(header);
                int nameLength = (int) readLE(header, 28, 2);
                byte[] name = new byte[nameLength];
                zip.readFully(name);
                // Names are compared as UTF-8 text and must match exactly, so an entry inside a
                // folder has to be asked for with its folder prefix.
                if (zipFileName.equals(new String(name, StandardCharsets.UTF_8)))
                {
                    // A non-zero value at 10 means the bytes are not stored as they are, so they
                    // could not be played as a plain range of the archive.
                    if (readLE(header, 10, 2) != 0)
                    {
                        throw new IOException("setMediaPlayerDataSourceFromZip: entry is compressed: " + zipFileName);
                    }
                    // The 4-byte value at 20 is taken as the entry's byte count, and the one at 42
                    // as where its local header begins.
                    long size = readLE(header, 20, 4);
                    long local = readLE(header, 42, 4);
                    byte[] localHeader = new byte[30];
                    zip.seek(local);
                    zip.readFully(localHeader);
                    // Data begins after the 30-byte local header and the two variable lengths at
                    // 26 and 28 of that header, then fileOffset further in. Example: local header
                    // at 1000, lengths 9 and 0, and fileOffset 0 give start 1039.
                    long start = local + 30 + readLE(localHeader, 26, 2) + readLE(localHeader, 28, 2) + fileOffset;
                    // The length shrinks by fileOffset, so the range still ends at the entry's
                    // last byte: a 5000-byte entry with fileOffset 200 plays 4800 bytes.
                    m_MediaPlayer.setDataSource(zip.getFD(), start, size - fileOffset);
                    m_MediaExtractor = new MediaExtractor();
                    // An extractor that cannot read the range is dropped, leaving only the player,
                    // and UpdateVideoMetadata then has no extractor tracks to count.
                    try
                    {
                        m_MediaExtractor.setDataSource(zip.getFD(), start, size - fileOffset);
                    }
                    catch (IOException e)
                    {
                        m_MediaExtractor.release();
                        m_MediaExtractor = null;
                    }
                    return;
                }
                position += 46 + nameLength + readLE(header, 30, 2) + readLE(header, 32, 2);
            }
        }
        // Reached when no header matches, including an archive with zero entries.
        throw new IOException("setMediaPlayerDataSourceFromZip: no entry " + zipFileName + " in " + zipPathName);
    }

    /**
     * Reads count bytes as a little-endian number. Walking from the highest byte down, each step
     * shifts in the next lower byte, so bytes 0x34 0x12 give 0x1234. The & 0xFF stops a negative
     * byte from sign-extending.
     */
    private static long readLE(byte[] bytes, int offset, int count)
    {
        long value = 0;
        for (int i = count - 1; i >= 0; i--)
        {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        AVPLog.Debug("onPrepared: m_VideoState = VideoState_Prepared");
        // Duration and metadata are filled in before the state turns Prepared, so CanPlay is true
        // only once both are set.
        m_DurationMs = mp.getDuration();
        UpdateVideoMetadata();
        m_VideoState = VideoState_Prepared;
        m_bIsBuffering = false;
        // A source with no picture never reports a size, so the size known now also lets commands through
        SignalResolutionChange(mp.getVideoWidth(), mp.getVideoHeight(), 0, null);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        // A 0x0 report is ignored; any positive size also marks the source as having video.
        if (width > 0 && height > 0)
        {
            m_bSourceHasVideo = true;
            SignalResolutionChange(width, height, 0, null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        AVPLog.Debug("onError: what = " + what + " | extra = " + extra);
        // An error while the state is at or below Preparing counts as a load failure, and a later
        // one as a decode failure; what and extra are only logged.
        m_iLastError = m_VideoState <= VideoState_Preparing ? ErrorCode_LoadFailed : ErrorCode_DecodeFailed;
        m_bIsBuffering = false;
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Only a non-looping player is marked Finished; m_bLooping is the requested setting, which
        // UpdateLooping passes to the player.
        if (!m_bLooping)
        {
            m_VideoState = VideoState_Finished;
            AVPLog.Debug("onCompletion: m_VideoState = VideoState_Finished");
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        // Ends the seek that any of the three _seek methods began.
        m_bIsSeeking = false;
        m_bFinishedSeeking = true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // percent runs from 0 to 100; _GetBufferedTimeRanges scales a stream's duration by it.
        m_fBufferingProgressPercent = percent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
        {
            m_bIsBuffering = true;
        }
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
        {
            m_bIsBuffering = false;
        }
        // Only the buffering start and end codes change state; false is returned for every code.
        return false;
    }

    /**
     * Reads the tracks from the extractor that OpenVideoFromFileTask opened beside the player; without one,
     * only the player's own size tells that there is video.
     */
    @Override
    public void UpdateVideoMetadata()
    {
        // Cleared first, so calling this again for a new file does not stack formats from the
        // previous file.
        m_lVideoFormats.clear();
        m_lAudioFormats.clear();
        m_lTextFormats.clear();
        if (m_MediaExtractor != null)
        {
            for (int i = 0; i < m_MediaExtractor.getTrackCount(); i++)
            {
                MediaFormat format = m_MediaExtractor.getTrackFormat(i);
                String mime = GetString(format, MediaFormat.KEY_MIME);
                // A track with no MIME reads as "" and matches no prefix, so it is left out of
                // every count; "application/" tracks count as text.
                if (mime.startsWith("video/"))
                    m_lVideoFormats.add(format);
                else if (mime.startsWith("audio/"))
                    m_lAudioFormats.add(format);
                else if (mime.startsWith("text/") || mime.startsWith("application/"))
                    m_lTextFormats.add(format);
            }
        }
        m_iNumberVideoTracks = m_lVideoFormats.size();
        m_iNumberAudioTracks = m_lAudioFormats.size();
        m_iNumberTextTracks = m_lTextFormats.size();
        m_bSourceHasVideo = m_iNumberVideoTracks > 0 || m_MediaPlayer.getVideoWidth() > 0;
        m_bSourceHasAudio = m_iNumberAudioTracks > 0;
        m_bSourceHasTimedText = m_iNumberTextTracks > 0;
        // The first track of each kind becomes both the default and the current one, or -1 when
        // there is none.
        m_iCurrentVideoTrackIndex = m_iDefaultVideoTrackIndex = m_iNumberVideoTracks > 0 ? 0 : -1;
        m_iCurrentAudioTrackIndex = m_iDefaultAudioTrackIndex = m_iNumberAudioTracks > 0 ? 0 : -1;
        if (m_iNumberVideoTracks > 0)
        {
            MediaFormat video = m_lVideoFormats.get(0);
            // A key the format lacks reads as 0, so a track with no frame-rate entry reports 0.
            m_fSourceVideoFrameRate = GetInt(video, MediaFormat.KEY_FRAME_RATE);
            m_iSourceVideoBitrate = GetInt(video, MediaFormat.KEY_BIT_RATE);
            m_CodecString = GetString(video, MediaFormat.KEY_MIME);
        }
        if (m_iNumberAudioTracks > 0)
        {
            MediaFormat audio = m_lAudioFormats.get(0);
            m_iCurrentAudioTrack_NumChannels = GetInt(audio, MediaFormat.KEY_CHANNEL_COUNT);
            m_iSourceAudioBitrate = GetInt(audio, MediaFormat.KEY_BIT_RATE);
        }
        // The arrays are sized here but left empty. The matching InternalUpdate...TrackInfoNew
        // method fills each slot, and the three dirty flags mark every list as changed.
        m_aVideoTrackInfo = new TrackInfoForReturn[m_iNumberVideoTracks];
        m_aAudioTrackInfo = new TrackInfoForReturn[m_iNumberAudioTracks];
        m_aTextTrackInfo = new TrackInfoForReturn[m_iNumberTextTracks];
        m_bVideoTracksDirty_Internal.set(true);
        m_bAudioTracksDirty_Internal.set(true);
        m_bTextTracksDirty_Internal.set(true);
    }

    // Track info for Unity: { id, language, mime type }
    private static TrackInfoForReturn TrackInfo(int index, MediaFormat format)
    {
        // The id is the index within that kind of track, not within the file, and an absent
        // language or MIME is stored as "".
        TrackInfoForReturn info = new TrackInfoForReturn(index, 3);
        info.m_aObjects[0] = Integer.toString(index);
        info.m_aObjects[1] = GetString(format, MediaFormat.KEY_LANGUAGE);
        info.m_aObjects[2] = GetString(format, MediaFormat.KEY_MIME);
        return info;
    }

    private static int GetInt(MediaFormat format, String key)
    {
        // An absent key reads as 0 instead of making getInteger fail.
        return format.containsKey(key) ? format.getInteger(key) : 0;
    }

    private static String GetString(MediaFormat format, String key)
    {
        return format.containsKey(key) ? format.getString(key) : "";
    }

    @Override
    public void InternalUpdateVideoTrackInfoNew(int index)
    {
        // index is a position in the video list, so it must be below m_iNumberVideoTracks from the
        // last UpdateVideoMetadata; the audio and text versions follow the same rule.
        m_aVideoTrackInfo[index] = TrackInfo(index, m_lVideoFormats.get(index));
    }

    @Override
    public void InternalUpdateAudioTrackInfoNew(int index)
    {
        m_aAudioTrackInfo[index] = TrackInfo(index, m_lAudioFormats.get(index));
    }

    @Override
    public void InternalUpdateTextTrackInfoNew(int index)
    {
        m_aTextTrackInfo[index] = TrackInfo(index, m_lTextFormats.get(index));
    }

    @Override
    public void UpdateAudioVolumes()
    {
        if (m_MediaPlayer == null)
            return;
        // Pan only ever lowers one side. With volume 0.8 and pan 0.5, left is 0.8 * 0.5 = 0.4 and
        // right is 0.8 * min(1, 1.5) = 0.8; pan 0 leaves both at 0.8.
        float volume = m_AudioMuted ? 0.0f : m_AudioVolume;
        m_MediaPlayer.setVolume(volume * Math.min(1.0f, 1.0f - m_AudioPan), volume * Math.min(1.0f, 1.0f + m_AudioPan));
    }

    @Override
    public void UpdateLooping()
    {
        if (m_MediaPlayer != null)
            m_MediaPlayer.setLooping(m_bLooping);
    }

    @Override
    public void SetLooping(boolean bLooping)
    {
        // The flag is stored at once, so onCompletion follows it at once, while the player itself
        // learns it through the queued VideoCommand_SetLooping.
        m_bLooping = bLooping;
        RemoveDuplicateCommand(VideoCommand_SetLooping);
        AddVideoCommandInt(VideoCommand_SetLooping, 0);
    }

    @Override
    public boolean CanPlay()
    {
        return m_VideoState >= VideoState_Prepared;
    }

    @Override
    public boolean IsPlaying()
    {
        return m_VideoState == VideoState_Playing;
    }

    @Override
    public boolean IsSeeking()
    {
        return m_bIsSeeking;
    }

    @Override
    public boolean IsFinished()
    {
        return m_VideoState == VideoState_Finished;
    }

    @Override
    public boolean IsPaused()
    {
        return m_VideoState == VideoState_Paused;
    }

    @Override
    public double GetCurrentTimeS()
    {
        // Milliseconds to seconds: a position of 1500 gives 1.5. Before Prepared, 0 is returned
        // without asking the player.
        return CanPlay() ? m_MediaPlayer.getCurrentPosition() * 0.001 : 0.0;
    }

    @Override
    public double GetCurrentAbsoluteTimestamp()
    {
        // MediaPlayer gives no wall-clock time for its position
        return 0.0;
    }

    @Override
    public double[] _GetSeekableTimeRanges()
    {
        // The same two-slot array is filled and returned on every call. It holds one range from 0
        // to the duration, or 0 to 0 for a live or unprepared source.
        m_aGetSeekableTimeRangesResult[0] = 0.0;
        m_aGetSeekableTimeRangesResult[1] = CanPlay() && !m_bIsLive ? GetDurationS() : 0.0;
        return m_aGetSeekableTimeRangesResult;
    }

    @Override
    public double[] _GetBufferedTimeRanges()
    {
        // For a 200 s stream with 25 percent buffered, the range ends at 200 * 25 * 0.01 = 50 s.
        double duration = CanPlay() && !m_bIsLive ? GetDurationS() : 0.0;
        m_aGetBufferedTimeRangesResult[0] = 0.0;
        // A local source is all there; a stream reports how far it has buffered
        m_aGetBufferedTimeRangesResult[1] = m_bIsStream ? duration * m_fBufferingProgressPercent * 0.01 : duration;
        return m_aGetBufferedTimeRangesResult;
    }

    @Override
    public String _GetCurrentTextCue()
    {
        return "";
    }

    @Override
    public int GetAudioBufferedSampleCount()
    {
        // Audio goes straight to the system's output
        return 0;
    }

    @Override
    public float[] GrabAudio(int readCount, int iChannelOffset)
    {
        // Always empty, since no samples pass through this class.
        return new float[0];
    }

    @Override
    public void CloseVideoOnPlayer()
    {
        // reset returns the same player to its idle state, so it can take a new source without
        // being created again; releasing it is left to DeinitializeVideoPlayer.
        if (m_MediaPlayer != null)
            m_MediaPlayer.reset();
        if (m_MediaExtractor != null)
        {
            m_MediaExtractor.release();
            m_MediaExtractor = null;
        }
        m_aTrackInfo = null;
        m_aVideoTrackInfo = new TrackInfoForReturn[0];
        m_aAudioTrackInfo = new TrackInfoForReturn[0];
        m_aTextTrackInfo = new TrackInfoForReturn[0];
    }

    @Override
    public void DeinitializeVideoPlayer()
    {
        if (m_MediaPlayer != null)
        {
            // After this, OpenVideoFromFileInternal returns false until InitialisePlayer runs
            // again.
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
    }

    @Override
    public void SetPlayerSurface(Surface surface)
    {
        // A null surface leaves only the audio playing.
        if (m_MediaPlayer != null)
            m_MediaPlayer.setSurface(surface);
    }

    @Override
    public void _play()
    {
        // The state changes only after start returns, so a start that throws leaves the previous
        // state in place.
        m_MediaPlayer.start();
        m_VideoState = VideoState_Playing;
        AVPLog.Debug("_play: m_VideoState = VideoState_Playing");
    }

    @Override
    public void _pause()
    {
        m_MediaPlayer.pause();
        m_VideoState = VideoState_Paused;
        AVPLog.Debug("_pause: m_VideoState = VideoState_Paused");
    }

    @Override
    public void _stop()
    {
        // MediaPlayer.stop would need a new prepare; a stopped player stays where it is, ready to play
        m_MediaPlayer.pause();
        m_VideoState = VideoState_Stopped;
        AVPLog.Debug("_stop: m_VideoState = VideoState_Stopped");
    }

    @Override
    public void _seek(long iTime)
    {
        // The flag is raised before the call, so a fast onSeekComplete clears it rather than being
        // undone by it. SEEK_CLOSEST lands on the exact frame, while _seekFast's SEEK_CLOSEST_SYNC
        // takes the nearest key frame.
        m_bIsSeeking = true;
        m_MediaPlayer.seekTo(iTime, MediaPlayer.SEEK_CLOSEST);
    }

    @Override
    public void _seekFast(long iTime)
    {
        m_bIsSeeking = true;
        m_MediaPlayer.seekTo(iTime, MediaPlayer.SEEK_CLOSEST_SYNC);
    }

    @Override
    public void _seekWithTolerances(long timeMs, long toleranceBeforeMs, long toleranceAfterMs)
    {
        // MediaPlayer knows exact or key-frame seeks only: any tolerance allows the key frame
        m_bIsSeeking = true;
        // Example: tolerances 0 and 0 seek exactly, while 0 and 500 take the nearest key frame,
        // even one more than 500 ms away.
        m_MediaPlayer.seekTo(timeMs, toleranceBeforeMs == 0 && toleranceAfterMs == 0 ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_CLOSEST_SYNC);
    }

    @Override
    public void _setPlaybackRate(float rate)
    {
        // A speed of 0 pauses the platform player, while m_fPlaybackRate keeps whatever rate was
        // asked for.
        m_MediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(rate));
        // A non-zero speed starts the platform player; it stays paused unless the video plays
        if (rate != 0.0f && m_VideoState != VideoState_Playing && m_MediaPlayer.isPlaying())
            m_MediaPlayer.pause();
        m_fPlaybackRate = rate;
    }

    // Selects the index-th track of the given MediaPlayer track type
    private boolean SelectTrack(int trackType, int index)
    {
        // The list is fetched only once per file and reused for later selections.
        if (m_aTrackInfo == null)
            m_aTrackInfo = m_MediaPlayer.getTrackInfo();
        for (int i = 0, n = 0; m_aTrackInfo != null && i < m_aTrackInfo.length; i++)
        {
            // n++ runs only for tracks of the wanted type, because && stops at the first false. So
            // audio index 1 in the list video, audio, text, audio selects list position 3.
            if (m_aTrackInfo[i].getTrackType() == trackType && n++ == index)
            {
                m_MediaPlayer.selectTrack(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean _SetVideoTrack(int trackIndex)
    {
        // MediaPlayer plays the first video track only
        return trackIndex == m_iCurrentVideoTrackIndex;
    }

    @Override
    public boolean _SetAudioTrack(int trackIndex)
    {
        // The current index changes only after the player accepted the selection; an index past
        // the last audio track returns false.
        if (!SelectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, trackIndex))
            return false;
        m_iCurrentAudioTrackIndex = trackIndex;
        return true;
    }

    @Override
    public boolean _SetTextTrack(int trackIndex)
    {
        if (!SelectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, trackIndex))
            return false;
        m_iCurrentTextTrackIndex = trackIndex;
        return true;
    }

    @Override
    public void _SetVideoVariant(int trackIndex)
    {
        // MediaPlayer has no variants to choose from
    }

    @Override
    public float GetBufferingProgressPercent()
    {
        return m_fBufferingProgressPercent;
    }

    @Override
    public long UpdateAPITextureTimestampNS()
    {
        return m_TextureTimeStamp;
    }

    @Override
    public boolean SetPreferredVideoResolutionAndBitrate(int iLimitVideoWidth, int iLimitVideoHeight, int iLimitVideoBitrate)
    {
        // false, since MediaPlayer gives no way to cap resolution or bitrate.
        return false;
    }

    // MediaPlayer offers no head tracking, 360 audio or media cache: these settings have nothing to act on.
    @Override
    public void SetFocusProps(float angleX, float angleY) {}

    @Override
    public void SetFocusRotation(float angleX, float angleY, float angleZ, float w) {}

    @Override
    public void SetFocusEnabled(boolean enabled) {}

    @Override
    public void SetHeadRotation(float x, float y, float z, float w) {}

    @Override
    public void SetPositionTrackingEnabled(boolean bEnabled) {}

    @Override
    public boolean IsMediaCachingSupported()
    {
        return false;
    }

    @Override
    public void AddMediaToCache(String strFilePath, String url, double length, int iMinBufferMs, int iMaxBufferMs) {}

    @Override
    public void AddMediaToCache(String strFilePath, String url, double length, int iMinBufferMs, int iMaxBufferMs, double cacheSizeMB,
                                int iBufferInitial, int iBufferMs) {}

    @Override
    public double[] GetCachedMediaStatus(String strFilePath)
    {
        // Two zeros for any path, since nothing is ever cached.
        return new double[] { 0.0, 0.0 };
    }

    @Override
    public void CancelDownloadOfMediaToCache(String strFilePath) {}

    @Override
    public void ResumeDownloadOfMediaToCache(String strFilePath) {}

    @Override
    public void PauseDownloadOfMediaToCache(String strFilePath) {}

    @Override
    public void RemoveMediaFromCache(String strFilePath) {}
}

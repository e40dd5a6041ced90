/*
 * Abstract base for one indexed video player that holds shared playback state and turns caller
 * requests into queued work run later on the update path. Transport, seek, volume and track calls
 * only add VideoCommand entries under _mutex, first dropping any pending entry of the same kind,
 * while OpenVideoFromFile and CloseVideo add OpenCloseCommand entries to a queue guarded by its
 * own monitor. Each Update call refreshes dirty track info, then PlayerRenderUpdate applies a
 * pending resolution change, starts at most one queued open or close and snapshots time ranges,
 * times and the text cue, and UpdateCommandQueue then runs the queued video commands once
 * m_bVideo_AcceptCommands is true. UpdateStatus folds those snapshots into a bit-flag status word
 * and a fixed-layout double array. Subclasses supply decoding, track switching, caching and
 * surface handling through the abstract methods.
 */
package com.zalsatec.AVPro.Video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Player_Base implements SurfaceTexture.OnFrameAvailableListener
{
    /**
     * Scheduling latch read through GetAndSetUpdateScheduled; _CloseVideo and _OpenVideoFromFile
     * clear it so a new media session starts unscheduled.
     */
    private AtomicBoolean m_bUpdateScheduled = new AtomicBoolean(false);
    /**
     * Returns the previous latch value and leaves the latch set: the first call after a clear
     * returns false and marks it scheduled, and every later call returns true until
     * SetUpdateScheduled(false) is called.
     */
    public boolean GetAndSetUpdateScheduled()
    {
        if (!m_bUpdateScheduled.get())
        {
            m_bUpdateScheduled.set(true);
            return false;
        }
        return true;
    }

    public void SetUpdateScheduled(boolean value)
    {
        m_bUpdateScheduled.set(value);
    }

    /**
     * UpdateStatus overwrites every slot on each call: [2] absolute timestamp, [3] to [5] current
     * video, audio and text track indices, [6] and [7] the constant 2, [8] buffered audio sample
     * count and [9] current video variant index. GetCurrentStateValues hands out this same array,
     * so a holder sees each later update.
     */
    protected double[] m_aCurrentStateValues = new double[10];  // [0] = current status, [1] = current time seconds

    /**
     * Stored in OpenCloseCommand._command and in m_iCurrentOpenCloseCommand, where -1 stands for
     * no open or close in progress.
     */
    static protected int Command_Open = 0;
    static protected int Command_Close = 1;

    /**
     * Command ids dispatched by UpdateCommandQueue; the id decides which VideoCommand value field
     * is read, e.g. the track setters use _intValue, PlaybackRate uses _floatValue and the seeks
     * use the long fields.
     */
    static protected int VideoCommand_Play = 0;
    static protected int VideoCommand_Pause = 1;
    static protected int VideoCommand_Stop = 2;

    static protected int VideoCommand_Seek = 3;
    static protected int VideoCommand_AudioVolumes = 4;
    static protected int VideoCommand_SetLooping = 5;
    static protected int VideoCommand_SeekFast = 6;

    static protected int VideoCommand_PlaybackRate = 7;
    static protected int VideoCommand_SeekWithTolerances = 8;

    static protected int VideoCommand_SetVideoTrack = 9;
    static protected int VideoCommand_SetAudioTrack = 10;
    static protected int VideoCommand_SetTextTrack = 11;

    static protected int VideoCommand_SetVideoVariant = 12;

    /**
     * Values of m_VideoState; within this class only Unknown (constructor, close, failed open) and
     * Opening (start of an open) are assigned, and _CloseVideo does nothing while the state is
     * Unknown.
     */
    static protected final int VideoState_Unknown = -1;
    static protected final int VideoState_Idle = 0;
    static protected final int VideoState_Opening = 1;
    static protected final int VideoState_Preparing = 2;
    static protected final int VideoState_Prepared = 3;
    static protected final int VideoState_Buffering = 4;
    static protected final int VideoState_Playing = 5;
    static protected final int VideoState_Stopped = 6;
    static protected final int VideoState_Paused = 7;
    static protected final int VideoState_Finished = 8;

    static protected final int Format_Unknown = 0;
    static protected final int Format_HLS = 1;
    static protected final int Format_Dash = 2;
    static protected final int Format_SS = 3;

    /**
     * Values of m_iLastError; any nonzero value makes UpdateStatus set Status_Failed until
     * GetLastErrorCode reads and clears it.
     */
    static protected final int ErrorCode_None = 0;
    static protected final int ErrorCode_LoadFailed = 100;
    static protected final int ErrorCode_DecodeFailed = 200;

    /**
     * Each constant is one bit of the int built by UpdateStatus: bits 0 to 9 playback state, bits
     * 16 to 20 change notices raised once per change, bits 24 to 28 what the media holds. Example:
     * ready and playing with video and audio gives 1 + 2 + 16777216 + 33554432 = 50331651.
     */
    static protected final int Status_Unknown = 0;

    static protected final int Status_ReadyToPlay = (1<<0);
    static protected final int Status_Playing =     (1<<1);
    static protected final int Status_Paused =      (1<<2);
    static protected final int Status_Finished =    (1<<3);
    static protected final int Status_Seeking =     (1<<4);
    static protected final int Status_Buffering =   (1<<5);
    static protected final int Status_Stalled =     (1<<6);
    static protected final int Status_ExternalPlaybackActive = (1<<7);
    static protected final int Status_Cached =      (1<<8);
    static protected final int Status_FinishedSeeking =(1<<9);

    static protected final int Status_UpdatedAssetInfo = (1<<16);
    static protected final int Status_UpdatedTexture = (1<<17);
    static protected final int Status_UpdatedBufferedTimeRanges = (1<<18);
    static protected final int Status_UpdatedSeekableTimeRanges = (1<<19);
    static protected final int Status_UpdatedText = (1<<20);

    static protected final int Status_HasVideo = (1<<24);
    static protected final int Status_HasAudio = (1<<25);
    static protected final int Status_HasText = (1<<26);
    static protected final int Status_HasMetadata = (1<<27);
    static protected final int Status_HasVariants = (1<<28);

    /**
     * 1 shifted left by 31 lands on the int sign bit, so this constant equals Integer.MIN_VALUE
     * and any status word carrying it is negative; the double stored in slot 0 keeps that sign,
     * e.g. a failure alone gives -2147483648.0.
     */
    static protected final int Status_Failed =      (1<<31);	// Can't play any media because of a failure

    /**
     * Per-track result holder: the Object array is what the GetXTrackInfoNew getters hand back,
     * and its length is fixed at construction by iObjectCount.
     */
    protected static class TrackInfoForReturn
    {
        int m_iCount = 0;
        Object[] m_aObjects = null;

        TrackInfoForReturn(int iCount, int iObjectCount)
        {
            m_iCount = iCount;
            m_aObjects = new Object[iObjectCount];
        }
    }

    /**
     * One entry per track, indexed by track number; Update walks each array and asks the subclass
     * to refill every entry when the matching internal dirty flag is raised.
     */
    protected TrackInfoForReturn[] m_aVideoTrackInfo;
    protected TrackInfoForReturn[] m_aAudioTrackInfo;
    protected TrackInfoForReturn[] m_aTextTrackInfo;

    protected boolean m_bPlaybackRateSetPaused;

    /**
     * Returns the stored array itself, not a copy, so later refills by
     * InternalUpdateAudioTrackInfoNew show through it; an index below 0 or at or past the array
     * length returns null, e.g. index 3 with three tracks.
     */
    public Object[] GetAudioTrackInfoNew(int index)
    {
        if (index > -1 && index < m_aAudioTrackInfo.length)
            return m_aAudioTrackInfo[index].m_aObjects;
        else
            return null;
    }

    public Object[] GetTextTrackInfoNew(int index)
    {
        if (index > -1 && index < m_aTextTrackInfo.length)
            return m_aTextTrackInfo[index].m_aObjects;
        else
            return null;
    }

    public Object[] GetVideoTrackInfoNew(int index)
    {
        if (index > -1 && index < m_aVideoTrackInfo.length)
            return m_aVideoTrackInfo[index].m_aObjects;
        else
            return null;
    }

    /**
     * Settings copied into each OpenCloseCommand when OpenVideoFromFile is called, so changing
     * them later does not affect an open that is already queued.
     */
    protected boolean m_bSetting_PreferSoftwareDecoder;
    protected boolean m_bSetting_ForceRtpTCP;
    protected boolean m_bSetting_ForceEnableMediaCodecAsynchronousQueueing;
    protected int m_iFileOffset;

    /**
     * m_bIsStalled stays latched once set until buffering ends; m_bWasBuffering_Stalled is the
     * buffering value from the previous status update, so a stall is detected only on the step
     * into buffering.
     */
    private boolean m_bIsStalled;
    private boolean m_bWasBuffering_Stalled;

    /**
     * Snapshot of one open or close request; for an open it carries every setting the worker
     * passes to _OpenVideoFromFile.
     */
    protected static class OpenCloseCommand
    {
        int _command;           // command value
        String _FilePath;       // used for an 'open' command
        String _Header;
        int _FileOffset;
        int _ForcedFileFormat;
        boolean _PreferSoftwareDecoder;
        boolean _ForceRtpTCP;
        boolean _ForceEnableMediaCodecAsynchronousQueueing;
        int _AudioSubsystem;
        int _Audio360Channels;
        int _Audio360LatencyMS;

        OpenCloseCommand(int command)
        {
            _command = command;
        }
    }
    /**
     * Guarded by synchronizing on the list itself. m_iCurrentOpenCloseCommand holds the command
     * now being handled, and UpdateOpenCloseCommandQueue starts nothing new while it is 0 or more;
     * a close resets it to -1 at the end of _CloseVideo, a failed open resets it at once, and
     * Deinitialise resets it together with clearing the queue.
     */
    protected LinkedList<OpenCloseCommand> m_OpenCloseCommandQueue = new LinkedList<OpenCloseCommand>();
    protected AtomicInteger m_iCurrentOpenCloseCommand = new AtomicInteger(-1);

    /**
     * Current codec and the pending resolution-change countdown; SignalResolutionChange compares
     * codecs case-insensitively, and UpdateForResolutionChange decrements the frame count once per
     * update before applying the change.
     */
    protected String m_CodecString = "";
    private boolean m_bWantResolutionChange = false;
    private int m_iWantResolutionChangeInFrames = 0;

    /**
     * Pending codec plus the published result of the last applied change: m_newResolution packs
     * width into the low 16 bits and height into the high 16 bits, and m_resolutionChanged is
     * cleared by the first ResolutionHasChanged that sees it.
     */
    private String m_NewCodecString = "";
    private AtomicBoolean m_resolutionChanged = new AtomicBoolean(false);
    private AtomicInteger m_newResolution = new AtomicInteger(0);

    /**
     * Raised for the subclass and consumed by Update with getAndSet(false), which refills the
     * track info and then raises the plain dirty flags that UpdateStatus reports and clears.
     */
    protected AtomicBoolean m_bVideoTracksDirty_Internal = new AtomicBoolean(false);
    protected AtomicBoolean m_bAudioTracksDirty_Internal = new AtomicBoolean(false);
    protected AtomicBoolean m_bTextTracksDirty_Internal = new AtomicBoolean(false);

    /**
     * Kept for subclasses; the decryption key is held as Base64 text produced by
     * SetOverrideDecryptionKey, or null.
     */
    protected String m_KeyServerAuthToken = null;
    protected String m_OverrideDecryptionKey = null;

    /**
     * Guards m_CommandQueue for every add, remove, drain and null check, and also around its
     * clearing in _Deinitialise.
     */
    protected final ReentrantLock _mutex = new ReentrantLock();

    protected double[] m_aCachedStatusReturn = new double[2];

    /**
     * The Get arrays hold the latest range values and the Cached arrays what callers see;
     * UpdateStatus compares them element by element, copies the new values over and raises an
     * update bit when any element differed.
     */
    protected double[] m_aCachedSeekableTimeRangesResult = new double[2];
    protected double[] m_aGetSeekableTimeRangesResult = new double[2];
    protected double[] m_aCachedBufferedTimeRangesResult = new double[2];
    protected double[] m_aGetBufferedTimeRangesResult = new double[2];

    /**
     * Snapshots taken in PlayerRenderUpdate so that UpdateStatus builds its array from values
     * sampled on the render path instead of calling into the player itself.
     */
    private double m_dCurrentAbsoluteTimestamp = 0.0;
    private double m_dGetCurrentTimeS = 0.0;
    private int m_iGetAudioBufferedSampleCount = 0;

    /**
     * m_currentTextCue is the cue sampled on the render path; m_CachedTextCue is the one
     * GetCurrentTextCue returns and only changes in UpdateStatus, which then raises
     * Status_UpdatedText.
     */
    private String m_currentTextCue = "";
    private String m_CachedTextCue = "";

    /**
     * One entry per video track, indexed by track number; each entry's m_lVariantsForReturn holds
     * Variant objects whose m_Variant arrays are returned to callers.
     */
    protected List<VideoTrackVariants> m_lVideoTrackVariantsInfo = new ArrayList<>();

    /**
     * Fills and returns the same array on every call. Slot 0 is always 1.0, slots 1 to 7 come from
     * the getters, and slot 8 is the variant count of the current video track in ultra builds,
     * else 0. Example: ultra build, current track 1, list of 2 entries whose second has 4 variants
     * gives slot 8 = 4.0; current track -1 gives 0.
     */
    private double[] m_aAssetInfo = new double[9];
    public double[] GetAssetInfo()
    {
        m_aAssetInfo[0] = 1.0;
        m_aAssetInfo[1] = GetDurationS();
        m_aAssetInfo[2] = (double)GetWidth();
        m_aAssetInfo[3] = (double)GetHeight();
        m_aAssetInfo[4] = (double)GetSourceVideoFrameRate();
        m_aAssetInfo[5] = (double)GetNumberVideoTracks();
        m_aAssetInfo[6] = (double)GetNumberAudioTracks();
        m_aAssetInfo[7] = (double)GetNumberTextTracks();
        m_aAssetInfo[8] = 0.0;

        if(m_bUltraBuild)
        {
            // Field values are read once into locals so the bounds check and the get use the same
            // list and index.
            List<VideoTrackVariants> lVideoTrackVariantsInfo = m_lVideoTrackVariantsInfo;
            int iTrackIndex = m_iCurrentVideoTrackIndex;
            VideoTrackVariants videoTrackVariants = null;
            if(lVideoTrackVariantsInfo != null && iTrackIndex > -1 && iTrackIndex < lVideoTrackVariantsInfo.size())
            {
                videoTrackVariants = lVideoTrackVariantsInfo.get(iTrackIndex);
            }

            m_aAssetInfo[8] = videoTrackVariants == null || videoTrackVariants.m_lVariantsForReturn.size() == 0 ? 0 : (double)videoTrackVariants.m_lVariantsForReturn.size();
        }

        AVPLog.Debug("GetAssetInfo: duration = " + m_aAssetInfo[1] + " | width = " + m_aAssetInfo[2] + " | height = " + m_aAssetInfo[3]
                + " | frameRate = " + m_aAssetInfo[4] + " | videoTrackCount = " + m_aAssetInfo[5] + " | audioTrackCount = " + m_aAssetInfo[6]
                + " | textTrackCount = " + m_aAssetInfo[7] + " | varaintCount = " + m_aAssetInfo[8]);
        return m_aAssetInfo;
    }

    /**
     * Looks up the variant list of the current video track, then returns the Object array of the
     * variant at index; null when either the current track index or the variant index is out of
     * range, e.g. index 5 with 4 variants.
     */
    public Object[] GetCurrentVideoTrackVariantInfo(int index)
    {
        List<VideoTrackVariants> lVideoTrackVariantsInfo = m_lVideoTrackVariantsInfo;
        int iTrackIndex = m_iCurrentVideoTrackIndex;
        VideoTrackVariants videoTrackVariants = null;
        if(lVideoTrackVariantsInfo != null && iTrackIndex > -1 && iTrackIndex < lVideoTrackVariantsInfo.size())
        {
            videoTrackVariants = lVideoTrackVariantsInfo.get(iTrackIndex);
        }

        if(videoTrackVariants != null && index > -1 && index < videoTrackVariants.m_lVariantsForReturn.size())
            return ((Variant)videoTrackVariants.m_lVariantsForReturn.get(index)).m_Variant.m_aObjects;
        else
            return null;
    }

    /**
     * Rebuilds the entry's m_aVariants from m_lVariantsForReturn on each call, so its length
     * always matches the list at call time; the array is stored on the entry and replaced by the
     * next call. Returns null when the current track index is -1 or past the end of the list.
     */
    public Object[] GetCurrentVideoTrackVariantsInfo()
    {
        List<VideoTrackVariants> lVideoTrackVariantsInfo = m_lVideoTrackVariantsInfo;
        int iTrackIndex = m_iCurrentVideoTrackIndex;

        VideoTrackVariants videoTrackVariants = null;
        if(lVideoTrackVariantsInfo != null && iTrackIndex > -1 && iTrackIndex < lVideoTrackVariantsInfo.size())
        {
            videoTrackVariants = lVideoTrackVariantsInfo.get(iTrackIndex);
        }

        if(videoTrackVariants != null)
        {
            int count = videoTrackVariants.m_lVariantsForReturn.size();
            videoTrackVariants.m_aVariants = new Object[count];

            for(int i = 0; i < count; i++)
            {
                Variant variant = (Variant)videoTrackVariants.m_lVariantsForReturn.get(i);
                videoTrackVariants.m_aVariants[i] = variant.m_Variant.m_aObjects;
            }

            return videoTrackVariants.m_aVariants;
        }

        return null;
    }

    /**
     * Same rebuild as GetCurrentVideoTrackVariantsInfo but for an explicit track index; index -1
     * or past the list end returns null.
     */
    public Object[] GetVideoTrackVariantsInfo(int index)
    {
        List<VideoTrackVariants> lVideoTrackVariantsInfo = m_lVideoTrackVariantsInfo;

        VideoTrackVariants videoTrackVariants = null;
        if(lVideoTrackVariantsInfo != null && index > -1 && index < lVideoTrackVariantsInfo.size())
        {
            videoTrackVariants = lVideoTrackVariantsInfo.get(index);
        }

        if(videoTrackVariants != null)
        {
            int count = videoTrackVariants.m_lVariantsForReturn.size();
            videoTrackVariants.m_aVariants = new Object[count];

            for(int i = 0; i < count; i++)
            {
                Variant variant = (Variant)videoTrackVariants.m_lVariantsForReturn.get(i);
                videoTrackVariants.m_aVariants[i] = variant.m_Variant.m_aObjects;
            }

            return videoTrackVariants.m_aVariants;
        }

        return null;
    }

    /**
     * Default hooks: setup does nothing and Render reports success, for subclasses that need no
     * render-thread work.
     */
    public void PlayerRendererSetup() {}
    public boolean Render()
    {
        return true;
    }

    /**
     * Audio subsystem ids; m_iAudioSubsystem and m_iSetting_AudioSubsystem start at 0, which is
     * Audio_System.
     */
    final protected int Audio_System = 0;
    final protected int Audio_Unity = 1;
    final protected int Audio_SystemWithCapture = 2;
    final protected int Audio_FacebookAudio360 = 3;

    /**
     * Set by Initialise; Deinitialise casts it to Activity to post work to the UI thread, so it
     * must be an Activity by then, and GetHaveNetworkConnection reports no connection while it is
     * null.
     */
    protected Context m_Context;
    protected boolean m_bUltraBuild;
    protected int m_iPlayerIndex;
    protected boolean m_bShowPosterFrame;
    protected int m_iAudioSubsystem = 0;
    protected int m_iSetting_AudioSubsystem = 0;
    protected int m_iSetting_Audio360ChannelIndex = 0;
    protected int m_iSetting_Audio360LatencyMS = 0;
    protected int m_iSetting_ForcedFileFormat = 0;

    /**
     * Current video size; zero until UpdateForResolutionChange applies a signalled size, and reset
     * to zero by _CloseVideo.
     */
    protected int m_Width = 0;
    protected int m_Height = 0;
    protected int m_Rotation;

    /**
     * Size and rotation waiting to be applied by UpdateForResolutionChange once its frame
     * countdown runs out.
     */
    private int m_iNewWidth = 0;
    private int m_iNewHeight = 0;
    private int m_iNewRotation;

    /**
     * Duration in milliseconds; GetDurationS scales by 0.001 unless the media is live.
     */
    protected long m_DurationMs;
    protected boolean m_bLooping;
    protected float m_fPlaybackRate;
    protected int m_FrameCount;

    protected boolean m_bIsStream;
    protected boolean m_bIsLive;
    protected boolean m_bIsBuffering;
    protected boolean m_bIsSeeking;
    protected boolean m_bFinishedSeeking;

    protected float m_AudioVolume;
    protected float m_AudioPan;
    protected boolean m_AudioMuted;
    protected float m_fBufferingProgressPercent;
    /**
     * Incremented once per onFrameAvailable callback; WaitForNewFrame reads it as the number of
     * frames already pending when it starts.
     */
    protected AtomicInteger m_iNumberFramesAvailable = new AtomicInteger();
    /**
     * Raw stamp; GetTextureTimeStamp divides it by 100 with integer division, e.g. 12345678 gives
     * 123456.
     */
    protected long m_TextureTimeStamp;

    /**
     * Set to null by _Deinitialise; every add, remove and drain checks for null under _mutex, so
     * requests made after that are dropped.
     */
    protected Queue<VideoCommand> m_CommandQueue;

    /**
     * m_bVideo_AcceptCommands gates UpdateCommandQueue: it is cleared on close and set again when
     * SignalResolutionChange sees no change or UpdateForResolutionChange finishes one.
     */
    protected int m_VideoState;
    protected AtomicBoolean m_bVideo_RenderSurfaceCreated = new AtomicBoolean();
    protected AtomicBoolean m_bVideo_AcceptCommands = new AtomicBoolean();
    protected AtomicBoolean m_bVideo_FormatSet = new AtomicBoolean();
    protected AtomicBoolean m_bVideo_ReadyStateSet = new AtomicBoolean();

    /**
     * Track and variant indices use -1 for none; constructor, open and close all reset them to -1.
     */
    protected int m_iCurrentAudioTrackIndex;
    protected int m_iCurrentVideoTrackIndex;
    protected int m_iCurrentTextTrackIndex;
    protected int m_iCurrentVideoVariantIndex;
    protected int m_iCurrentAudioTrack_NumChannels;
    protected int m_iDefaultAudioTrackIndex;
    protected int m_iDefaultVideoTrackIndex;
    protected int m_iDefaultTextTrackIndex;
    protected boolean m_bSourceHasVideo;
    protected int m_iNumberVideoTracks;
    protected float m_fSourceVideoFrameRate;
    protected int m_iSourceVideoBitrate;
    protected int m_iSourceVideoStereoMode;
    protected String m_SourceVideoId;
    protected boolean m_bVideoTracksDirty;

    protected boolean m_bSourceHasAudio;
    protected int m_iNumberAudioTracks;
    protected int m_iSourceAudioBitrate;
    protected String m_SourceAudioId;
    protected boolean m_bAudioTracksDirty;

    protected int m_iNumberTextTracks;
    protected boolean m_bTextTracksDirty;
    protected boolean m_bSourceHasTimedText;
    protected boolean m_bSourceHasSubtitles;

    /**
     * Display rate sampling: the frame total since the last sample and the System.nanoTime value
     * of that sample, used by UpdateDisplayFrameRate.
     */
    protected float m_DisplayRate_FrameRate;
    protected long m_DisplayRate_NumberFrames;
    protected long m_DisplayRate_LastSystemTimeMS;

    /**
     * Nonzero means failure; UpdateStatus reports it as Status_Failed and GetLastErrorCode clears
     * it.
     */
    protected int m_iLastError;

    /**
     * One queued request; only the payload fields its command id needs are filled, the rest stay
     * 0.
     */
    protected static class VideoCommand
    {
        //internal class for queueing commands for the video player.
        int _command;               //Command enum
        int _intValue;              //e.g. track or variant index
        float _floatValue;          //e.g. playback rate
        long _longValue1;           //e.g. seek time
        long _longValue2;
        long _longValue3;
    }

    // Frame extraction state shared between the caller and the frame arrival thread
    protected AtomicBoolean m_Extracting = new AtomicBoolean(false);
    /**
     * Counted in 10 ms sleeps by WaitForExtract and WaitForNewFrame, so 50 allows roughly half a
     * second of waiting.
     */
    protected int m_ExtractWaitTimeout = 50;

    /**
     * Thread id recorded by the latest onFrameAvailable; -1 until the first frame, and
     * StartExtractFrame refuses to start on that thread.
     */
    protected long m_FrameArrivalThreadID = -1;

    /**
     * Sets the same defaults that _CloseVideo restores, plus state Unknown, playback rate 1, full
     * volume, no pan, and starts the display-rate clock at the current System.nanoTime.
     */
    public Player_Base(int playerIndex, boolean ultraBuild)
    {
        m_bUltraBuild = ultraBuild;
        m_iPlayerIndex = playerIndex;
        m_bShowPosterFrame = false;
        m_iAudioSubsystem = 0;
        m_Width = 0;
        m_Height = 0;
        m_CodecString = "";
        m_bWantResolutionChange = false;
        m_iWantResolutionChangeInFrames = 0;
        m_iNewWidth = 0;
        m_iNewHeight = 0;
        m_NewCodecString = "";
        m_DurationMs = 0;
        m_bLooping = false;
        m_fPlaybackRate = 1.0f;
        m_FrameCount = 0;
        m_bIsStream = false;
        m_bIsLive = false;
        m_bIsBuffering = false;
        m_bIsSeeking = false;
        m_bFinishedSeeking = false;
        m_AudioVolume = 1.0f;
        m_AudioPan = 0.0f;
        m_AudioMuted = false;
        m_fBufferingProgressPercent = 0.0f;
        m_iNumberFramesAvailable.set(0);
        m_TextureTimeStamp = 0;
        m_CommandQueue = new LinkedList<VideoCommand>();
        m_VideoState = VideoState_Unknown;
        AVPLog.Debug("Player_Base : m_VideoState = VideoState_Unknown");
        m_bVideo_RenderSurfaceCreated.set(false);
        m_bVideo_AcceptCommands.set(false);
        m_bVideo_FormatSet.set(false);
        m_bVideo_ReadyStateSet.set(false);
        m_iCurrentAudioTrackIndex = -1;
        m_iCurrentVideoTrackIndex = -1;
        m_iCurrentTextTrackIndex = -1;
        m_iCurrentVideoVariantIndex = -1;
        AVPLog.Debug("Player_Base : m_iCurrentVideoVariantIndex = " + m_iCurrentVideoVariantIndex);
        m_iCurrentAudioTrack_NumChannels = 0;
        m_iDefaultAudioTrackIndex = -1;
        m_iDefaultVideoTrackIndex = -1;
        m_iDefaultTextTrackIndex = -1;
        m_bSourceHasVideo = false;
        m_iNumberVideoTracks = 0;
        m_fSourceVideoFrameRate = 0;
        m_iSourceVideoBitrate = 0;
        m_iSourceVideoStereoMode = -1;
        m_SourceVideoId = "";
        m_bVideoTracksDirty = false;
        m_bVideoTracksDirty_Internal.set(false);
        m_bSourceHasAudio = false;
        m_iNumberAudioTracks = 0;
        m_iSourceAudioBitrate = 0;
        m_SourceAudioId = "";
        m_bAudioTracksDirty = false;
        m_bAudioTracksDirty_Internal.set(false);
        m_iNumberTextTracks = 0;
        m_bTextTracksDirty = false;
        m_bTextTracksDirty_Internal.set(false);
        m_bSourceHasTimedText = false;
        m_bSourceHasSubtitles = false;
        m_DisplayRate_FrameRate = 0.0f;
        m_DisplayRate_NumberFrames = 0;
        m_DisplayRate_LastSystemTimeMS = System.nanoTime();

        m_aCachedSeekableTimeRangesResult = new double[2];
        m_aGetSeekableTimeRangesResult = new double[2];
        m_aCachedBufferedTimeRangesResult = new double[2];
        m_aGetBufferedTimeRangesResult = new double[2];
        m_dCurrentAbsoluteTimestamp = 0.0;
        m_dGetCurrentTimeS = 0.0;
        m_iGetAudioBufferedSampleCount = 0;
        m_currentTextCue = "";

        m_bIsStalled = false;
        m_bWasBuffering_Stalled = false;

        m_iLastError = 0;
    }

    /**
     * Refills one entry of m_aAudioTrackInfo; Update calls it for every index when
     * m_bAudioTracksDirty_Internal was raised.
     */
    public abstract void InternalUpdateAudioTrackInfoNew(int index);

    public abstract void InternalUpdateVideoTrackInfoNew(int index);

    public abstract void InternalUpdateTextTrackInfoNew(int index);

    public void SetPlayerOptions(boolean showPosterFrame)
    {
        m_bShowPosterFrame = showPosterFrame;
    }

    public Context GetContext()
    {
        return m_Context;
    }

    public void SetSetting_Audio360ChannelIndex(int audio360ChannelIndex)
    {
        m_iSetting_Audio360ChannelIndex = audio360ChannelIndex;
    }
    public void SetSetting_Audio360LatencyMS(int latencyMs)
    {
        m_iSetting_Audio360LatencyMS = latencyMs;
    }
    public void SetSetting_AudioSubsystem(int audioSubsystem)
    {
        m_iSetting_AudioSubsystem = audioSubsystem;
    }
    public void SetSetting_ForcedFileFormat(int forceFileFormat)
    {
        m_iSetting_ForcedFileFormat = forceFileFormat;
    }
    public void SetSetting_PreferSoftwareDecoder(boolean useSoftwareDecoder)
    {
        m_bSetting_PreferSoftwareDecoder = useSoftwareDecoder;
    }
    public void SetSetting_FileOffset(int fileOffset)
    {
        m_iFileOffset = fileOffset;
    }
    public void SetSetting_ForceRtpTCP(boolean forceTCP)
    {
        m_bSetting_ForceRtpTCP = forceTCP;
    }
    public void SetSetting_ForceEnableMediaCodecAsynchronousQueueing(boolean enableAsync)
    {
        m_bSetting_ForceEnableMediaCodecAsynchronousQueueing = enableAsync;
    }

    /**
     * Stores the context, reapplies the current poster-frame flag unchanged, then returns whatever
     * the subclass InitialisePlayer returns; the buffer sizes are only logged here.
     */
    public boolean Initialise(Context context, boolean useAudio,
                              int audioSubsystem,
                              int audio360ChannelIndex,
                              int audio360LatencyMS,
                              int forcedFileFormat,
                              boolean preferSoftwareDecoder,
                              int iMinBufferMs, int iMaxBufferMs, int iBufferForPlaybackMs, int iBufferForPlaybackAfterRebufferMs,
                              double startTimeS,
                              float fVolume, float fPan,
                              boolean forceRtpTCP)
    {
        AVPLog.Debug("iMinBufferMs = " + iMinBufferMs + " | iMaxBufferMs = " + iMaxBufferMs + " | iBufferForPlaybackMs = " + iBufferForPlaybackMs + " | iBufferForPlaybackAfterRebufferMs = " + iBufferForPlaybackAfterRebufferMs);

        m_Context = context;

        // Set the player options
        SetPlayerOptions(m_bShowPosterFrame);

        return InitialisePlayer(useAudio,
                audioSubsystem,
                audio360ChannelIndex,
                audio360LatencyMS,
                forcedFileFormat,
                preferSoftwareDecoder,
                iMinBufferMs, iMaxBufferMs, iBufferForPlaybackMs, iBufferForPlaybackAfterRebufferMs,
                startTimeS,
                fVolume, fPan, forceRtpTCP);
    }

    /**
     * Returns true when any network the ConnectivityManager lists has type name WIFI or MOBILE
     * (case-insensitive) and is both available and connected; other network types and a null
     * context give false.
     */
    private boolean GetHaveNetworkConnection()
    {
        if(m_Context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);

                if (networkInfo != null) {
                    if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") || networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stall rule: a stall is set only for a stream that is playing, on the update where buffering
     * starts (previous sample not buffering), and only if GetHaveNetworkConnection finds no link.
     * It clears on the first update where buffering has stopped. Example: streaming, playing,
     * buffering goes false to true with no Wi-Fi or mobile link, so it returns true until
     * buffering ends.
     */
    private boolean UpdateAndGetIsStalled_Simple()
    {
        boolean bIsPlaying = IsPlaying();
        boolean bIsBuffering = IsBuffering();

        if(m_bIsStalled)
        {
            if(!bIsBuffering)
            {
                m_bIsStalled = false;
                Log.i("AVProVideo", "UpdateAndGetIsStalled_Simple : m_bIsStalled = FALSE | bIsPlaying = " + bIsPlaying + " | bIsBuffering = " + bIsBuffering);
            }
        }
        else
        {
            if(m_bIsStream && bIsPlaying && !m_bWasBuffering_Stalled && bIsBuffering)
            {
                if(!GetHaveNetworkConnection())
                {
                    m_bIsStalled = true;
                    Log.i("AVProVideo", "UpdateAndGetIsStalled_Simple : m_bIsStalled = TRUE | bIsPlaying = " + bIsPlaying + " | m_bWasBuffering_Stalled = " + m_bWasBuffering_Stalled + " | bIsBuffering = " + bIsBuffering);
                }
            }
        }

        // Recorded on every call, so a buffering period that began while a link existed is not
        // rechecked later in that same period.
        m_bWasBuffering_Stalled = bIsBuffering;
        return m_bIsStalled;
    }

    private boolean UpdateAndGetIsStalled()
    {
        // Stall detection is disabled in this variant
        return false;
    }

    /**
     * The pending resolution change is applied before any queued open or close runs, and the
     * snapshots are taken last so they reflect the media after any open or close.
     */
    public void PlayerRenderUpdate()
    {
        UpdateForResolutionChange();
        UpdateOpenCloseCommandQueue();

        _GetSeekableTimeRanges();
        _GetBufferedTimeRanges();
        m_dCurrentAbsoluteTimestamp = GetCurrentAbsoluteTimestamp();
        m_dGetCurrentTimeS = GetCurrentTimeS();
        m_iGetAudioBufferedSampleCount = GetAudioBufferedSampleCount();
        m_currentTextCue = _GetCurrentTextCue();
    }

    private void UpdateTextureTransform() {}

    /**
     * Builds the status word from the player's state and the snapshots taken by
     * PlayerRenderUpdate. Several change bits are raised once: finished seeking, asset info, time
     * ranges and text cue are cleared or cached here after being reported, so a second call with
     * no new change leaves them unset.
     */
    public void UpdateStatus()
    {
        // Update stalled
        boolean bIsStalled = UpdateAndGetIsStalled_Simple();

        // If we have requested Close AND worker thread has not yet picked this up, then act like we're not open
        boolean bCloseCommandQueued = false;
        // A close still waiting in the queue makes the player report as not open, not playing,
        // with no metadata and no asset update, even though the worker has not closed it yet.
        synchronized (m_OpenCloseCommandQueue)
        {
            for (int i = 0; i < m_OpenCloseCommandQueue.size(); ++i)
            {
                if (m_OpenCloseCommandQueue.get(i)._command == Command_Close)
                {
                    bCloseCommandQueued = true;
                    break;
                }
            }
        }

        boolean bIsOpen = (!bCloseCommandQueued) && CanPlay();

        int iCurrentStatus = Status_Unknown;
        if(bIsOpen)
            iCurrentStatus |= Status_ReadyToPlay;

        // Only the playing bit is hidden by a pending close; paused, finished, seeking and
        // buffering are still reported as the player returns them.
        if(!bCloseCommandQueued)
        {
            if(IsPlaying())
                iCurrentStatus |= Status_Playing;
        }
        if(IsPaused())
            iCurrentStatus |= Status_Paused;
        if(IsFinished())
            iCurrentStatus |= Status_Finished;
        if(IsSeeking())
            iCurrentStatus |= Status_Seeking;
        if(IsBuffering())
            iCurrentStatus |= Status_Buffering;
        if(bIsStalled)
            iCurrentStatus |= Status_Stalled;

        // Cleared after one report, so callers see Status_FinishedSeeking on a single status
        // update per finished seek.
        if(m_bFinishedSeeking)
        {
            iCurrentStatus |= Status_FinishedSeeking;
            m_bFinishedSeeking = false;
        }

        if(m_iLastError != 0)
            iCurrentStatus |= Status_Failed;

        // Did asset metadata (video / audio / text tracks) change?
        if(!bCloseCommandQueued && (GetVideoTracksDirty() || GetAudioTracksDirty() || GetTextTracksDirty()))
        {
            iCurrentStatus |= Status_UpdatedAssetInfo;

            AVPLog.Debug("Status_UpdatedAssetInfo BEING SET TRUE");

            // Clearing here makes Status_UpdatedAssetInfo a one-update notice; while a close is
            // queued the flags are left set instead.
            m_bVideoTracksDirty = false;
            m_bAudioTracksDirty = false;
            m_bTextTracksDirty = false;
        }

        // Did seekable time ranges change?
        boolean bStatus_UpdatedSeekableTimeRanges_Changing = false;
        // Compares then copies each element, so a range change is reported once. Example: seekable
        // end moving from 10.0 to 12.0 raises the bit on this call; the next call compares 12.0
        // with 12.0 and leaves it clear.
        for( int i=0; i<m_aGetSeekableTimeRangesResult.length; i++ )
        {
            if( m_aGetSeekableTimeRangesResult[i] != m_aCachedSeekableTimeRangesResult[i] )
                bStatus_UpdatedSeekableTimeRanges_Changing = true;

            m_aCachedSeekableTimeRangesResult[i] = m_aGetSeekableTimeRangesResult[i];
        }

        if( bStatus_UpdatedSeekableTimeRanges_Changing )
        {
            iCurrentStatus |= Status_UpdatedSeekableTimeRanges;
        }

        // Did buffered time ranges change?
        boolean bStatus_UpdatedBufferedTimeRanges_Changing = false;
        for( int i=0; i<m_aGetBufferedTimeRangesResult.length; i++ )
        {
            if( m_aGetBufferedTimeRangesResult[i] != m_aCachedBufferedTimeRangesResult[i] )
                bStatus_UpdatedBufferedTimeRanges_Changing = true;

            m_aCachedBufferedTimeRangesResult[i] = m_aGetBufferedTimeRangesResult[i];
        }

        if( bStatus_UpdatedBufferedTimeRanges_Changing )
        {
            iCurrentStatus |= Status_UpdatedBufferedTimeRanges;
        }

        // compareTo returns 0 only for equal strings, so any new cue, including a change to the
        // empty string, raises Status_UpdatedText once.
        boolean bIsSameTextCue = m_currentTextCue.compareTo(m_CachedTextCue) == 0;
        if( !bIsSameTextCue )
        {
            m_CachedTextCue = m_currentTextCue;
            iCurrentStatus |= Status_UpdatedText;
        }

        // Do we have a video track?
        if(HasVideo())
            iCurrentStatus |= Status_HasVideo;

        // Do we have an audio track?
        if(HasAudio())
            iCurrentStatus |= Status_HasAudio;

        if(HasTimedText())
            iCurrentStatus |= Status_HasText;

        // Do we have metadata?
        if(!bCloseCommandQueued && HasMetaData())
            iCurrentStatus |= Status_HasMetadata;

        // Do we have variants?
        if(m_bUltraBuild && m_lVideoTrackVariantsInfo != null && !m_lVideoTrackVariantsInfo.isEmpty())
        {
            // Variants are reported only in ultra builds and only when at least one video track
            // has a variant list entry.
            iCurrentStatus |= Status_HasVariants;
        }

        // update the current absolute timestamp
        double dCurrentAbsoluteTimestamp = m_dCurrentAbsoluteTimestamp;
        // A zero timestamp means none is known and is passed on as 0; any other value is shifted
        // from Unix-epoch seconds to seconds since the later reference instant parsed here.
        if(dCurrentAbsoluteTimestamp != 0.0f)
            dCurrentAbsoluteTimestamp -= (double)Instant.parse("2001-01-01T00:00:00Z").toEpochMilli() * 0.001; // make the timestamp relative to 2001-01-01, in seconds

        // Fill out the array with current status, current time in seconds and the current track state
        m_aCurrentStateValues[0] = (double)(iCurrentStatus);
        m_aCurrentStateValues[1] = m_dGetCurrentTimeS;
        m_aCurrentStateValues[2] = dCurrentAbsoluteTimestamp;
        m_aCurrentStateValues[3] = m_iCurrentVideoTrackIndex;
        m_aCurrentStateValues[4] = m_iCurrentAudioTrackIndex;
        m_aCurrentStateValues[5] = m_iCurrentTextTrackIndex;
        // Slots 6 and 7 are always 2 in this class.
        m_aCurrentStateValues[6] = 2;
        m_aCurrentStateValues[7] = 2;
        m_aCurrentStateValues[8] = m_iGetAudioBufferedSampleCount;
        m_aCurrentStateValues[9] = m_iCurrentVideoVariantIndex;
    }

    /**
     * Returns the live array, not a copy; values change on the next UpdateStatus.
     */
    public double[] GetCurrentStateValues()
    {
        return m_aCurrentStateValues;
    }

    /**
     * Returns at once while commands are not accepted, leaving the queue intact so requests made
     * during an open or resolution change run later in their original order. Otherwise it drains
     * the whole queue under _mutex, so the subclass handlers run while the lock is held; ids it
     * does not recognise are removed and ignored.
     */
    private void UpdateCommandQueue()
    {
        if (!m_bVideo_AcceptCommands.get())
            return;

        _mutex.lock();
        if(m_CommandQueue != null)
        {
            while (!m_CommandQueue.isEmpty())
            {
                VideoCommand command = m_CommandQueue.poll();
                if (command._command == VideoCommand_Play)
                {
                    _play();
                }
                else if (command._command == VideoCommand_Pause)
                {
                    _pause();
                }
                else if(command._command == VideoCommand_Stop)
                {
                    _stop();
                }
                else if (command._command == VideoCommand_Seek)
                {
                    _seek(command._longValue1);
                }
                else if( command._command == VideoCommand_SeekFast )
                {
                    _seekFast(command._longValue1);
                }
                else if( command._command == VideoCommand_SeekWithTolerances )
                {
                    _seekWithTolerances(command._longValue1, command._longValue2, command._longValue3);
                }
                else if (command._command == VideoCommand_AudioVolumes)
                {
                    // The handler takes no payload; it reads the current volume, pan and mute
                    // fields, which is why the setters keep only one pending entry.
                    UpdateAudioVolumes();
                }
                else if (command._command == VideoCommand_SetLooping)
                {
                    UpdateLooping();
                }
                else if (command._command == VideoCommand_PlaybackRate)
                {
                    _setPlaybackRate(command._floatValue);
                }
                else if (command._command == VideoCommand_SetVideoTrack)
                {
                    _SetVideoTrack(command._intValue);
                }
                else if (command._command == VideoCommand_SetAudioTrack)
                {
                    _SetAudioTrack(command._intValue);
                }
                else if (command._command == VideoCommand_SetTextTrack)
                {
                    _SetTextTrack(command._intValue);
                }
                else if (command._command == VideoCommand_SetVideoVariant) {
                    _SetVideoVariant(command._intValue);
                }
            }
        }
        _mutex.unlock();
    }

    /**
     * Starts at most one open or close per call and none while a previous one is still marked
     * current. The id is recorded before running it so that UpdateStatus and CloseVideo see an
     * operation in progress.
     */
    private void UpdateOpenCloseCommandQueue()
    {
        if (m_iCurrentOpenCloseCommand.get() >= 0)
            return;

        synchronized (m_OpenCloseCommandQueue)
        {
            OpenCloseCommand command = m_OpenCloseCommandQueue.pollFirst();
            if (command != null)
            {
                m_iCurrentOpenCloseCommand.set(command._command);
                if (command._command == Command_Close)
                {
                    AVPLog.Debug("OPEN CLOSE COMMAND: _CloseVideo");
                    _CloseVideo();
                }
                else if (command._command == Command_Open)
                {
                    AVPLog.Debug("OPEN CLOSE COMMAND: _OpenVideoFromFile");
                    boolean bResult = _OpenVideoFromFile(command._FilePath, command._FileOffset, command._Header,
                                                         command._ForcedFileFormat, command._AudioSubsystem, command._Audio360Channels,
                                                         command._Audio360LatencyMS, command._PreferSoftwareDecoder, command._ForceRtpTCP,
                                                         command._ForceEnableMediaCodecAsynchronousQueueing);
                    AVPLog.Debug("OPEN CLOSE COMMAND: _OpenVideoFromFile returned " + bResult);
                    // A failed open is put back at the head and the in-progress mark cleared, so
                    // the next update retries it before any later request.
                    if (!bResult)
                    {
                        // Put the open back at the front so it is retried on the next update
                        m_OpenCloseCommandQueue.addFirst(command);
                        m_iCurrentOpenCloseCommand.set(-1);
                    }
                }
            }
        }
    }

    public abstract void UpdateAudioVolumes();
    public abstract void UpdateLooping();
    public abstract void UpdateVideoMetadata();
    abstract public boolean CanPlay();
    abstract public boolean IsPlaying();
    abstract public boolean IsSeeking();
    abstract public boolean IsFinished();
    abstract public boolean IsPaused();
    abstract public double GetCurrentTimeS();
    abstract public double GetCurrentAbsoluteTimestamp();

    abstract public double[] _GetSeekableTimeRanges();
    abstract public double[] _GetBufferedTimeRanges();

    abstract public String _GetCurrentTextCue();

    abstract public int GetAudioBufferedSampleCount();
    abstract public void CloseVideoOnPlayer();
    abstract public boolean InitialisePlayer(boolean useAudio,
                               int audioSubsystem,
                                           int audio360ChannelIndex,
                               int audio360LatencyMS,
                               int forcedFileFormat,
                               boolean preferSoftwareDecoder,
                               int iMinBufferMs, int iMaxBufferMs, int iBufferForPlaybackMs, int iBufferForPlaybackAfterRebufferMs,
                               double startTimeS,
                               float fVolume, float fPan, boolean forceRtpTCP);

    public abstract void DeinitializeVideoPlayer();
    public abstract boolean OpenVideoFromFileInternal(String strFilePath, long fileOffset,
                                             String httpHeaderJson, int forcedFileFormat, int audioSubsystem,
                                             int audio360Channels, int audio360LatencyMS,  boolean preferSoftwareDecoder,
                                                      boolean forceRtpTCP, boolean forciblyEnableMCAsynchronousQueueing);

    public abstract void SetLooping(boolean bLooping);
    public abstract void SetFocusProps(float angleX, float angleY);
    public abstract void SetFocusRotation(float angleX, float angleY, float angleZ, float w);
    public abstract void SetFocusEnabled(boolean enabled);
    public abstract void SetHeadRotation(float x, float y, float z, float w);
    public void SetSurface(Surface surface) {}
    public abstract void SetPlayerSurface(Surface surface);

    /**
     * Queued opens and closes are discarded immediately on the calling thread; the close and
     * teardown itself is posted to the UI thread of m_Context.
     */
    public void Deinitialise()
    {
        synchronized (m_OpenCloseCommandQueue)
        {
            m_OpenCloseCommandQueue.clear();
            m_iCurrentOpenCloseCommand.set(-1);
        }

        ((Activity) m_Context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _Deinitialise();
            }
        });
    }

    public abstract void SetPositionTrackingEnabled( boolean bEnabled );

    public abstract float[] GrabAudio(int readCount, int iChannelOffset);

    /**
     * Appends to the queue under _mutex; when the queue is null after _Deinitialise the request is
     * silently dropped.
     */
    public void AddVideoCommandInt(int Command, int SetIntValue)
    {
        _mutex.lock();

        if(m_CommandQueue != null)
        {
            VideoCommand vc = new VideoCommand();
            vc._command = Command;
            vc._intValue = SetIntValue;
            m_CommandQueue.add(vc);
        }

        _mutex.unlock();
    }

    public void AddVideoCommandFloat(int Command, float SetFloatValue)
    {
        _mutex.lock();

        if(m_CommandQueue != null)
        {
            VideoCommand vc = new VideoCommand();
            vc._command = Command;
            vc._floatValue = SetFloatValue;
            m_CommandQueue.add(vc);
        }

        _mutex.unlock();
    }

    public void AddVideoCommandLong(int Command, long SetLongValue)
    {
        _mutex.lock();

        if(m_CommandQueue != null)
        {
            VideoCommand vc = new VideoCommand();
            vc._command = Command;
            vc._longValue1 = SetLongValue;
            m_CommandQueue.add(vc);
        }

        _mutex.unlock();
    }

    /**
     * The three long fields carry target time, tolerance before and tolerance after, all in
     * milliseconds for SeekWithTolerances.
     */
    public void AddVideoCommandLongLongLong(int Command, long SetLongValue1, long SetLongValue2, long SetLongValue3)
    {
        _mutex.lock();

        if(m_CommandQueue != null)
        {
            VideoCommand vc = new VideoCommand();
            vc._command = Command;
            vc._longValue1 = SetLongValue1;
            vc._longValue2 = SetLongValue2;
            vc._longValue3 = SetLongValue3;
            m_CommandQueue.add(vc);
        }

        _mutex.unlock();
    }

    /**
     * Removes every pending entry with this id, not just one, so callers that follow it with an
     * add leave exactly one request of that kind.
     */
    public void RemoveDuplicateCommand(int Command)
    {
        _mutex.lock();

        if(m_CommandQueue != null)
        {
            m_CommandQueue.removeIf(entry -> (entry._command == Command));
        }

        _mutex.unlock();
    }

    public abstract void _play();
    public abstract void _stop();
    public abstract void _pause();
    public abstract boolean _SetVideoTrack(int trackIndex);
    public abstract boolean _SetAudioTrack(int trackIndex);
    public abstract boolean _SetTextTrack(int trackIndex);
    public abstract void _SetVideoVariant(int trackIndex);

    public abstract void _seek(long iTime);
    public abstract void _seekFast(long iTime);
    public abstract void _seekWithTolerances(long timeMs, long toleranceBeforeMs, long toleranceAfterMs);
    public abstract void _setPlaybackRate(float rate);

    /**
     * Only ultra builds build a map; other builds return null. Header text is split on runs of CR
     * and LF, and each line at its first colon; a line without a colon maps to an empty value and
     * a repeated name keeps the last value. Example: "Accept: a\nX-Id:b:c" gives Accept to " a"
     * (space kept) and X-Id to "b:c". A non-empty auth replaces any Authorization line; no headers
     * and no auth returns null.
     */
    public Map<String, String> GetStringAsMap(String httpHeaderJson, String auth)
    {
        AVPLog.Debug("GetStringAsMap CALLED");
        if(m_bUltraBuild) {
            String pairs = httpHeaderJson;
            Map<String, String> pairsMap = null;
            if (pairs != null && !pairs.isEmpty()) {
                pairsMap = new HashMap<>();
                String[] splittedPairs = pairs.split("[\\r\\n]+");
                for (String pair : splittedPairs) {
                    String[] keyValuePair = pair.split(":", 2);
                    String value = keyValuePair.length == 1 ? "" : keyValuePair[1];
                    pairsMap.put(keyValuePair[0], value);
                }
            }

            if (auth != null && !auth.isEmpty()) {
                if (pairsMap == null) {
                    pairsMap = new HashMap<>();
                }
                pairsMap.put("Authorization", auth);
            }

            // Only the header names are logged, values may hold credentials
            if (pairsMap != null)
                AVPLog.Debug("GetStringAsMap : pairsMap = " + pairsMap.keySet().toString());

            return pairsMap;
        }

        return null;
    }

    /**
     * Stores the flag and queues one AudioVolumes command, replacing any pending one, since the
     * handler reads the current fields when it runs.
     */
    public void MuteAudio(boolean bMuted)
    {
        m_AudioMuted = bMuted;
        RemoveDuplicateCommand(VideoCommand_AudioVolumes);
        AddVideoCommandInt(VideoCommand_AudioVolumes, 0);
    }

    /**
     * Width and height are packed as width in the low 16 bits and height in the high 16 bits, so
     * sizes above 65535 lose their high bits. Example: current 1280x720 and new 1920x1080 differ,
     * so the change is scheduled and true returned. A codec-only change still schedules a surface
     * rebuild but returns false; a null codec on either side counts as unchanged.
     */
    public boolean SignalResolutionChange(int newWidth, int newHeight, int newRotation, String newCodec)
    {
        AVPLog.Debug("SignalResolutionChange : NEW = width: {0}, height: {1}, codecs: {2} | OLD = width: {3}, height: {4}, codecs: {5}",
                Integer.toString(newWidth), Integer.toString(newHeight), newCodec,
                Integer.toString(m_Width), Integer.toString(m_Height), m_CodecString);

        int iCurrentRes = (m_Width & 0xFFFF) | ((m_Height & 0xFFFF) << 16);
        boolean bResolutionChanged = iCurrentRes != (((newHeight & 0xFFFF) << 16) | (newWidth & 0xFFFF));
        boolean bCodecChanged = newCodec != null && m_CodecString != null && !m_CodecString.equalsIgnoreCase(newCodec);

        if (!bResolutionChanged && !bCodecChanged)
        {
            // With nothing to rebuild, queued commands can run on the next update without waiting
            // for a new surface.
            m_bVideo_AcceptCommands.set(true);
            AVPLog.Debug("SignalResolutionChange : m_bVideo_AcceptCommands.set( true ) because resolution/codec is not going to be changed");
        }
        else
        {
            // The surface is recreated on a later render update
            m_bWantResolutionChange = true;
            // UpdateForResolutionChange decrements before testing, so 0 applies the change on the
            // next update and 2 on the second; the longer wait is used only when the current
            // packed size is 0.
            m_iWantResolutionChangeInFrames = iCurrentRes == 0 ? 2 : 0;
            m_iNewWidth = newWidth;
            m_iNewHeight = newHeight;
            m_iNewRotation = newRotation;
            m_NewCodecString = newCodec;
        }

        return bResolutionChanged;
    }

    /**
     * Returns false when called on the frame-arrival thread; otherwise sets m_Extracting and
     * returns true, also when it was already set.
     */
    public boolean StartExtractFrame()
    {
        // Extraction cannot be waited for on the thread that delivers the frames
        if (m_FrameArrivalThreadID == Thread.currentThread().getId())
            return false;

        if (m_Extracting.get())
            return true;

        m_Extracting.set(true);
        return true;
    }

    /**
     * Polls every 10 ms for up to m_ExtractWaitTimeout tries while m_Extracting stays set, stops
     * early on interruption, and always clears the flag on exit, so after a timeout the next
     * extraction starts fresh.
     */
    public void WaitForExtract()
    {
        int numTries = 0;
        while (numTries < m_ExtractWaitTimeout && m_Extracting.get())
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                break;
            }

            numTries++;
        }

        m_Extracting.set(false);
    }

    /**
     * Refreshes track info first so the dirty flags raised here are seen by the next UpdateStatus,
     * then takes render-path snapshots, and runs queued video commands last so they act on any
     * media opened in this same update.
     */
    public void Update()
    {
        if (m_bVideoTracksDirty_Internal.getAndSet(false))
        {
            // Unlike the audio and text branches, the video dirty flag is raised only when there
            // is at least one video track entry.
            if(m_aVideoTrackInfo != null && m_aVideoTrackInfo.length > 0)
            {
                for (int i = 0; i < m_aVideoTrackInfo.length; i++)
                {
                    InternalUpdateVideoTrackInfoNew(i);
                }

                m_bVideoTracksDirty = true;
            }
        }

        if (m_bAudioTracksDirty_Internal.getAndSet(false))
        {
            if(m_aAudioTrackInfo != null && m_aAudioTrackInfo.length > 0)
            {
                for (int i = 0; i < m_aAudioTrackInfo.length; i++)
                {
                    InternalUpdateAudioTrackInfoNew(i);
                }
            }

            m_bAudioTracksDirty = true;
        }

        if (m_bTextTracksDirty_Internal.getAndSet(false))
        {
            if(m_aTextTrackInfo != null && m_aTextTrackInfo.length > 0)
            {
                for (int i = 0; i < m_aTextTrackInfo.length; i++)
                {
                    InternalUpdateTextTrackInfoNew(i);
                }
            }

            m_bTextTracksDirty = true;
        }

        PlayerRenderUpdate();
        UpdateCommandQueue();
    }

    /**
     * Once the countdown reaches zero it asks Manager for a surface of the new size and rotation,
     * hands it to the subclass, publishes the packed size, copies the pending values into the
     * current ones and reopens the command gate.
     */
    private void UpdateForResolutionChange()
    {
        if (m_bWantResolutionChange)
        {
            m_iWantResolutionChangeInFrames--;
            if (m_iWantResolutionChangeInFrames <= 0)
            {
                m_bWantResolutionChange = false;
                m_iWantResolutionChangeInFrames = 0;

                AVPLog.Debug("Resolution has changed to: [{0}, {1}]", Integer.toString(m_iNewWidth), Integer.toString(m_iNewHeight));

                // The new surface is passed to the subclass before the size is published, so
                // callers reading ResolutionHasChanged see dimensions for a surface already in
                // use.
                Surface surface = Manager.CreateSurface(m_iPlayerIndex, m_iNewWidth, m_iNewHeight, m_iNewRotation);
                this.SetPlayerSurface(surface);

                // Pack the new dimensions for ResolutionHasChanged / GetVideoDimensions
                int nRes = (m_iNewWidth & 0xFFFF) | ((m_iNewHeight & 0xFFFF) << 16);
                m_newResolution.set(nRes);
                m_resolutionChanged.set(true);

                m_Width = m_iNewWidth;
                m_Height = m_iNewHeight;
                m_Rotation = m_iNewRotation;
                m_CodecString = m_NewCodecString;

                // Now accepting commands again
                m_bVideo_AcceptCommands.set(true);
                AVPLog.Info("UpdateForResolutionChange : m_bVideo_AcceptCommands.set( true )");
            }
        }
    }

    /**
     * Does nothing beyond releasing an in-progress close mark when no media is open. Otherwise it
     * drops pending video commands, shuts the command gate, resets all media state and cached
     * values, lets the subclass close its player, and returns to Unknown.
     */
    private void _CloseVideo()
    {
        AVPLog.Debug("CloseVideo: Closing video in state = " + m_VideoState);

        if(m_VideoState == VideoState_Unknown)
        {
            if( m_iCurrentOpenCloseCommand.get() == Command_Close )
                m_iCurrentOpenCloseCommand.set(-1);
            return;
        }

        // Clear the command queue
        m_CommandQueue = new LinkedList<VideoCommand>();

        // Stays false until the next media signals its resolution, so commands queued after the
        // close wait for that.
        m_bVideo_AcceptCommands.set(false);

        SetUpdateScheduled( false );
        m_Width = 0;
        m_Height = 0;
        m_CodecString = "";
        m_bWantResolutionChange = false;
        m_iWantResolutionChangeInFrames = 0;
        m_iNewWidth = 0;
        m_iNewHeight = 0;
        m_NewCodecString = "";
        m_DurationMs = 0;
        m_fPlaybackRate = 1.0f;
        m_iCurrentAudioTrackIndex = -1;
        m_iCurrentVideoTrackIndex = -1;
        m_iCurrentTextTrackIndex = -1;
        m_iCurrentVideoVariantIndex = -1;
        AVPLog.Debug("_CloseVideo : m_iCurrentVideoVariantIndex = " + m_iCurrentVideoVariantIndex);
        m_iCurrentAudioTrack_NumChannels = 0;
        m_iDefaultAudioTrackIndex = -1;
        m_iDefaultVideoTrackIndex = -1;
        m_iDefaultTextTrackIndex = -1;
        m_bSourceHasVideo = false;
        m_iNumberVideoTracks = 0;
        m_fSourceVideoFrameRate = 0.0f;
        m_iSourceVideoBitrate = 0;
        m_iSourceVideoStereoMode = -1;
        m_SourceVideoId ="";
        m_bVideoTracksDirty = false;
        m_bVideoTracksDirty_Internal.set(false);

        m_bSourceHasAudio = false;
        m_iNumberAudioTracks = 0;
        m_iSourceAudioBitrate = 0;
        m_SourceAudioId = "";
        m_bAudioTracksDirty = false;
        m_bAudioTracksDirty_Internal.set(false);

        m_iNumberTextTracks = 0;
        m_bTextTracksDirty = false;
        m_bTextTracksDirty_Internal.set(false);
        m_bSourceHasTimedText = false;
        m_bSourceHasSubtitles = false;

        m_aCachedSeekableTimeRangesResult = new double[2];
        m_aGetSeekableTimeRangesResult = new double[2];
        m_aCachedBufferedTimeRangesResult = new double[2];
        m_aGetBufferedTimeRangesResult = new double[2];
        m_dCurrentAbsoluteTimestamp = 0.0;
        m_dGetCurrentTimeS = 0.0;
        m_iGetAudioBufferedSampleCount = 0;
        m_currentTextCue = "";
        m_TextureTimeStamp = 0;
        m_FrameCount = 0;
        m_fBufferingProgressPercent = 0.0f;
        m_bVideo_FormatSet.set(false);
        m_bVideo_ReadyStateSet.set(false);
        m_bIsStalled = false;
        m_bWasBuffering_Stalled = false;

        m_iLastError = 0;

        // Called after the shared fields are reset, so the subclass sees zeroed sizes and track
        // counts while it closes.
        CloseVideoOnPlayer();

        m_VideoState = VideoState_Unknown;
        AVPLog.Debug("_CloseVideo : m_VideoState = VideoState_Unknown");

        // Only a close clears the mark here; when _CloseVideo runs inside an open the current id
        // is Command_Open and is left alone.
        if( m_iCurrentOpenCloseCommand.get() == Command_Close )
            m_iCurrentOpenCloseCommand.set(-1);
    }

    /**
     * Runs on the UI thread from Deinitialise: closes any media, then sets the command queue to
     * null under _mutex so later add calls are dropped, then lets the subclass free its player.
     */
    final void _Deinitialise()
    {
        AVPLog.Debug("_Deinitialise() CALLED");

        // Close current video
        _CloseVideo();

        // Clear the command queue
        _mutex.lock();
        if (m_CommandQueue != null)
        {
            m_CommandQueue.clear();
            m_CommandQueue = null;
        }
        _mutex.unlock();

        // Deinitialize video player (de-allocate the player itself)
        DeinitializeVideoPlayer();

        AVPLog.Debug("_Deinitialise() END");
    }

    /**
     * Always closes first, so a failed open leaves no previous media behind; it then marks the
     * state Opening, resets per-media fields and calls the subclass. On failure the state returns
     * to Unknown and false is returned, which makes UpdateOpenCloseCommandQueue requeue the
     * request.
     */
    public boolean _OpenVideoFromFile(String strFilePath, long fileOffset, String httpHeaderJson,
                                         int forcedFileFormat, int audioSubsystem, int audio360ChannelIndex, int audio360LatencyMs,
                                         boolean preferSoftwareDecoder, boolean forceRtpTCP, boolean forceEnableMediaCodecAsynchronousQueueing)
    {
        AVPLog.Debug("_OpenVideoFromFile: " + strFilePath);

        // just in case
        _CloseVideo();

        SetUpdateScheduled( false );

        m_VideoState = VideoState_Opening;
        AVPLog.Debug("_OpenVideoFromFile : m_VideoState = VideoState_Opening");

        // Reset default values
        m_iCurrentVideoTrackIndex = -1;
        m_iCurrentAudioTrackIndex = -1;
        m_iCurrentTextTrackIndex = -1;
        m_iCurrentAudioTrack_NumChannels = 0;
        m_iDefaultAudioTrackIndex = -1;
        m_iDefaultVideoTrackIndex = -1;
        m_iDefaultTextTrackIndex = -1;
        m_bSourceHasVideo = false;
        m_bSourceHasAudio = false;
        m_iNumberAudioTracks = 0;
        m_iNumberVideoTracks = 0;
        m_bVideoTracksDirty = false;
        m_bVideoTracksDirty_Internal.set(false);
        m_bAudioTracksDirty = false;
        m_bAudioTracksDirty_Internal.set(false);
        m_iNumberTextTracks = 0;
        m_bTextTracksDirty = false;
        m_bTextTracksDirty_Internal.set(false);
        m_bSourceHasTimedText = false;
        m_bSourceHasSubtitles = false;
        m_fSourceVideoFrameRate = 0.0f;
        m_bWantResolutionChange = false;
        m_iWantResolutionChangeInFrames = 0;
        // After the preceding _CloseVideo these copy the reset current size, so the pending size
        // starts at zero.
        m_iNewWidth = m_Width;
        m_iNewHeight = m_Height;
        m_NewCodecString = "";
        m_DurationMs = 0;
        m_FrameCount = 0;
        m_bIsStream = false;
        m_bIsLive = false;
        m_bIsBuffering = false;
        m_bIsSeeking = false;
        m_bFinishedSeeking = false;
        m_fBufferingProgressPercent = 0.0f;

        m_aCachedSeekableTimeRangesResult = new double[2];
        m_aGetSeekableTimeRangesResult = new double[2];
        m_aCachedBufferedTimeRangesResult = new double[2];
        m_aGetBufferedTimeRangesResult = new double[2];
        m_dCurrentAbsoluteTimestamp = 0.0;
        m_dGetCurrentTimeS = 0.0;
        m_iGetAudioBufferedSampleCount = 0;
        m_currentTextCue = "";

        m_bIsStalled = false;
        m_bWasBuffering_Stalled = false;

        boolean bResult = OpenVideoFromFileInternal( strFilePath, fileOffset, httpHeaderJson, forcedFileFormat,
                                                     audioSubsystem, audio360ChannelIndex, audio360LatencyMs,
                                                     preferSoftwareDecoder, forceRtpTCP, forceEnableMediaCodecAsynchronousQueueing);

        if (!bResult)
        {
            m_VideoState = VideoState_Unknown;
            AVPLog.Debug( "_OpenVideoFromFile : m_VideoState = VideoState_Unknown" );
        }

        AVPLog.Debug("_OpenVideoFromFile : OpenVideoFromFileInternal returned " + bResult);

        return bResult;
    }

    /**
     * Pause, Play and Stop each remove all three transport ids before adding their own, so only
     * the latest survives. Example: Play then Pause before an update leaves just Pause in the
     * queue.
     */
    public void Pause()
    {
        RemoveDuplicateCommand(VideoCommand_Stop);
        RemoveDuplicateCommand(VideoCommand_Play);
        RemoveDuplicateCommand(VideoCommand_Pause);
        AddVideoCommandInt(VideoCommand_Pause, 0);
        AVPLog.Debug("Adding VideoCommand_Pause to the command queue");
    }

    public void Play()
    {
        RemoveDuplicateCommand(VideoCommand_Stop);
        RemoveDuplicateCommand(VideoCommand_Play);
        RemoveDuplicateCommand(VideoCommand_Pause);
        AddVideoCommandInt(VideoCommand_Play, 0);
        AVPLog.Debug("Adding VideoCommand_Play to the command queue");
    }

    public void Stop()
    {
        RemoveDuplicateCommand(VideoCommand_Stop);
        RemoveDuplicateCommand(VideoCommand_Play);
        RemoveDuplicateCommand(VideoCommand_Pause);
        AddVideoCommandInt(VideoCommand_Stop, 0);
        AVPLog.Debug("Adding VideoCommand_Stop to the command queue");
    }

    /**
     * Collapses redundant requests: a close already at the tail is not added twice; while a close
     * is running and an open is queued first, the queue is simply emptied; a queued close followed
     * by an open becomes that close alone. Otherwise a close is appended.
     */
    public void CloseVideo()
    {
        AVPLog.Debug("CloseVideo CALLED");

        synchronized (m_OpenCloseCommandQueue)
        {
            for (int command = 0; command < m_OpenCloseCommandQueue.size(); command++)
                AVPLog.Debug("CloseVideo: command (" + command + ") : command = " + m_OpenCloseCommandQueue.get(command)._command);

            if (m_OpenCloseCommandQueue.size() > 0 && m_OpenCloseCommandQueue.getLast()._command == Command_Close)
            {
                AVPLog.Debug("CloseVideo: Early out : Last command is already a close");
                return;
            } else if (m_iCurrentOpenCloseCommand.get() == Command_Close && m_OpenCloseCommandQueue.size() > 0 && m_OpenCloseCommandQueue.getFirst()._command == Command_Open)
            {
                AVPLog.Debug("CloseVideo: Early out : Currently closing and the next is an open, just remove the open");
                m_OpenCloseCommandQueue.clear();
                return;
            } else if (m_OpenCloseCommandQueue.size() > 1 && m_OpenCloseCommandQueue.getFirst()._command == Command_Close && m_OpenCloseCommandQueue.get(1)._command == Command_Open)
            {
                AVPLog.Debug("CloseVideo: Early out : Currently closing and the next is an open, just remove everything except the close");
                m_OpenCloseCommandQueue.clear();
                m_OpenCloseCommandQueue.add(new OpenCloseCommand(Command_Close));
                return;
            }

            AVPLog.Debug("CloseVideo: Something already being processed currently, add the close to the list | m_iCurrentOpenCloseCommand.get() = " + m_iCurrentOpenCloseCommand.get() + " | m_OpenCloseCommandQueue.size() = " + m_OpenCloseCommandQueue.size());
            m_OpenCloseCommandQueue.add(new OpenCloseCommand(Command_Close));
        }
    }

    /**
     * Only queues the request with the current settings and always returns true; the real open
     * happens later in UpdateOpenCloseCommandQueue and its result is not reported here.
     */
    public boolean OpenVideoFromFile(String strFilePath, String httpHeaderJson)
    {
        synchronized (m_OpenCloseCommandQueue)
        {
            AVPLog.Debug("OpenVideoFromFile: filePath = " + strFilePath + " | forcedFileFormat = " + m_iSetting_ForcedFileFormat + " | audioSubsystem = " + m_iSetting_AudioSubsystem + " | audio360Channels = " + m_iSetting_Audio360ChannelIndex + " | audio360LatencyMS = " + m_iSetting_Audio360LatencyMS + " | preferSoftwareDecoder = " + m_bSetting_PreferSoftwareDecoder + " | forceRtpTCP = " + m_bSetting_ForceRtpTCP + " | forceEnableMediaCodecAsynchronousQueueing = " + m_bSetting_ForceEnableMediaCodecAsynchronousQueueing);

            OpenCloseCommand openCommand = new OpenCloseCommand(Command_Open);
            openCommand._FilePath = strFilePath;
            openCommand._FileOffset = m_iFileOffset;
            openCommand._Header = httpHeaderJson;
            openCommand._ForcedFileFormat = m_iSetting_ForcedFileFormat;
            openCommand._AudioSubsystem = m_iSetting_AudioSubsystem;
            openCommand._Audio360Channels = m_iSetting_Audio360ChannelIndex;
            openCommand._Audio360LatencyMS = m_iSetting_Audio360LatencyMS;
            openCommand._PreferSoftwareDecoder = m_bSetting_PreferSoftwareDecoder;
            openCommand._ForceRtpTCP = m_bSetting_ForceRtpTCP;
            openCommand._ForceEnableMediaCodecAsynchronousQueueing = m_bSetting_ForceEnableMediaCodecAsynchronousQueueing;

            m_OpenCloseCommandQueue.add(openCommand);
            return true;
        }
    }

    public boolean IsBuffering()
    {
        return m_bIsBuffering;
    }
    public abstract float GetBufferingProgressPercent();

    /**
     * Keeps one pending rate change, replacing any earlier pending rate.
     */
    public void SetPlaybackRate(float fRate)
    {
        RemoveDuplicateCommand(VideoCommand_PlaybackRate);
        AddVideoCommandFloat(VideoCommand_PlaybackRate, fRate);
        AVPLog.Debug("Adding VideoCommand_PlaybackRate to the command queue : rate = " + fRate);
    }

    /**
     * Clamped to the range -1 to 1, e.g. 1.7 becomes 1.0 and -3 becomes -1.0; the value is applied
     * when the queued AudioVolumes command runs.
     */
    public void SetAudioPan(float fPan)
    {
        m_AudioPan = Math.max(Math.min(fPan, 1.0f), -1.0f);
        RemoveDuplicateCommand(VideoCommand_AudioVolumes);
        AddVideoCommandInt(VideoCommand_AudioVolumes, 0);
    }

    /**
     * Clamped to the range 0 to 1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void SetVolume(float fVolume)
    {
        m_AudioVolume = Math.max(Math.min(fVolume, 1.0f), 0.0f);
        RemoveDuplicateCommand(VideoCommand_AudioVolumes);
        AddVideoCommandInt(VideoCommand_AudioVolumes, 0);
    }

    /**
     * Replaces any pending video track switch, so only the latest index requested before an update
     * is applied.
     */
    public void SetVideoTrack(int trackIndex)
    {
        RemoveDuplicateCommand(VideoCommand_SetVideoTrack);
        AddVideoCommandInt(VideoCommand_SetVideoTrack, trackIndex);
        AVPLog.Debug("Adding VideoCommand_SetVideoTrack to the command queue : trackIndex = " + trackIndex);
    }

    public void SetAudioTrack(int trackIndex)
    {
        RemoveDuplicateCommand(VideoCommand_SetAudioTrack);
        AddVideoCommandInt(VideoCommand_SetAudioTrack, trackIndex);
        AVPLog.Debug("Adding VideoCommand_SetAudioTrack to the command queue : trackIndex = " + trackIndex);
    }

    public void SetTextTrack(int trackIndex)
    {
        RemoveDuplicateCommand(VideoCommand_SetTextTrack);
        AddVideoCommandInt(VideoCommand_SetTextTrack, trackIndex);
        AVPLog.Debug("Adding VideoCommand_SetTextTrack to the command queue : trackIndex = " + trackIndex);
    }

    public void SetVideoVariant(int trackIndex)
    {
        RemoveDuplicateCommand(VideoCommand_SetVideoVariant);
        AddVideoCommandInt(VideoCommand_SetVideoVariant, trackIndex);
        AVPLog.Debug("Adding VideoCommand_SetVideoVariant to the command queue : variantIndex = " + trackIndex);
    }

    public void SetKeyServerAuthToken(String authToken)
    {
        m_KeyServerAuthToken = authToken;
    }

    /**
     * Stored as Base64 text with the DEFAULT flags, which can add line breaks; a null key stores
     * null.
     */
    public void SetOverrideDecryptionKey(byte[] key)
    {
        m_OverrideDecryptionKey = key != null ? Base64.encodeToString(key, Base64.DEFAULT) : null;
    }

    public void SetShowPosterFrame(boolean enable)
    {
        m_bShowPosterFrame = enable;
    }

    // Trick play
    public void Seek(double timeSeconds)
    {
        RemoveDuplicateCommand(VideoCommand_Seek);
        RemoveDuplicateCommand(VideoCommand_SeekFast);
        RemoveDuplicateCommand(VideoCommand_SeekWithTolerances);

        AddVideoCommandLong(VideoCommand_Seek, (long)Math.floor(timeSeconds * 1000.0));

        AVPLog.Debug("Adding VideoCommand_Seek to the command queue : timeSeconds = " + timeSeconds);
    }

    public void SeekFast(double timeSeconds)
    {
        RemoveDuplicateCommand(VideoCommand_Seek);
        RemoveDuplicateCommand(VideoCommand_SeekFast);
        RemoveDuplicateCommand(VideoCommand_SeekWithTolerances);

        AddVideoCommandLong(VideoCommand_SeekFast, (long)Math.floor(timeSeconds * 1000.0));

        AVPLog.Debug("Adding VideoCommand_SeekFast to the command queue : timeSeconds = " + timeSeconds);
    }

    /**
     * The target time is floored to milliseconds like Seek; both tolerances are passed through
     * unchanged in milliseconds.
     */
    public void SeekWithTolerances(double timeSeconds, long toleranceBeforeMs, long toleranceAfterMs)
    {
        RemoveDuplicateCommand(VideoCommand_Seek);
        RemoveDuplicateCommand(VideoCommand_SeekFast);
        RemoveDuplicateCommand(VideoCommand_SeekWithTolerances);

        AddVideoCommandLongLongLong(VideoCommand_SeekWithTolerances, (long)Math.floor(timeSeconds * 1000.0), toleranceBeforeMs, toleranceAfterMs);

        AVPLog.Debug("Adding VideoCommand_SeekWithTolerances to the command queue : timeSeconds + " + timeSeconds);
    }

    // Properties
    public boolean HasVideo()
    {
        return m_bSourceHasVideo;
    }
    public boolean HasAudio()
    {
        return m_bSourceHasAudio;
    }
    public boolean HasTimedText() { return m_bSourceHasTimedText; }
    public boolean HasSubtitles() { return m_bSourceHasSubtitles; }
    /**
     * Needs a duration above 0 and either audio or video with a known size. Example: video source
     * with size still 0x0 and no audio gives false even with a duration; live media counts as
     * having a duration because GetDurationS returns infinity.
     */
    public boolean HasMetaData()
    {
        boolean bHasVideo = m_bSourceHasVideo && GetWidth() > 0 && GetHeight() > 0;
        boolean bHasAudio = m_bSourceHasAudio;

        return GetDurationS() > 0 && (bHasVideo || bHasAudio);
    }

    /**
     * True while video plays forward at a nonzero rate, except for media whose frame rate times
     * duration floors to exactly one frame once Manager reports a texture frame. Example: 30 fps
     * and 0.04 s gives floor(1.2) = 1, so after the first frame it returns false; an unknown frame
     * rate leaves the total at 0 and keeps it true.
     */
    public boolean IsExpectingNewVideoFrame()
    {
        if (HasVideo() && !IsFinished() && !IsPaused() && IsPlaying() && GetPlaybackRate() != 0.0f)
        {
            float fFrameRate = GetSourceVideoFrameRate();
            int iTotalFrames = 0;
            if (fFrameRate > 0.0f)
            {
                double durationS = GetDurationS();
                iTotalFrames = (int)Math.floor(Math.max(0.0, fFrameRate) * durationS);
            }

            // A single-frame video that already has its frame expects no more
            if (Manager.GetTextureFrameCount(m_iPlayerIndex) <= 0 || iTotalFrames != 1)
                return true;
        }

        return false;
    }

    public float GetPlaybackRate() { return m_fPlaybackRate; }
    public float GetVolume()
    {
        return m_AudioVolume;
    }
    public float GetAudioPan() { return m_AudioPan; }
    public boolean IsMuted()
    {
        return m_AudioMuted;
    }
    public boolean IsLooping()
    {
        return m_bLooping;
    }

    public long GetTextureTimeStamp() {
        return m_TextureTimeStamp / 100;
    }
    public int GetFrameCount() {
        return m_FrameCount;
    }

    public int GetCurrentVideoTrackIndex() {
        return m_iCurrentVideoTrackIndex;
    }
    public String GetCurrentVideoTrackId() {
        return m_SourceVideoId;
    }
    public int GetCurrentVideoTrackBitrate() {
        return m_iSourceVideoBitrate;
    }
    public int GetCurrentVideoTrackVariantIndex() { return m_iCurrentVideoVariantIndex; }

    public int GetCurrentAudioTrackIndex() {
        return m_iCurrentAudioTrackIndex;
    }
    public String GetCurrentAudioTrackId() {
        return m_SourceAudioId;
    }
    public int GetCurrentAudioTrackBitrate() {
        return m_iSourceAudioBitrate;
    }
    public int GetCurrentAudioTrackNumChannels() {
        return m_iCurrentAudioTrack_NumChannels;
    }

    public int GetCurrentTextTrackIndex() {
        return m_iCurrentTextTrackIndex;
    }

    public String GetCurrentTextCue() {
        return m_CachedTextCue;
    }

    public int GetCurrentVideoTrackStereoMode() {
        return m_iSourceVideoStereoMode;
    }

    public float GetDisplayRate()
    {
        return m_DisplayRate_FrameRate;
    }
    /**
     * Reads and clears, so Status_Failed stays set in UpdateStatus until a caller fetches the
     * code; a second call returns 0.
     */
    public int GetLastErrorCode()
    {
        int iError = m_iLastError;
        m_iLastError = 0;
        return iError;
    }

    public int GetHeight()
    {
        return m_Height;
    }
    public int GetWidth() { return m_Width; }

    /**
     * Returns the packed size published by UpdateForResolutionChange, width in the low 16 bits and
     * height in the high 16 bits, 0 before any change.
     */
    public int GetVideoDimensions()
    {
        return m_newResolution.get();
    }

    public abstract long UpdateAPITextureTimestampNS();
    public abstract boolean IsMediaCachingSupported();
    public abstract void AddMediaToCache(String strFilePath, String url, double length, int iMinBufferMs, int iMaxBufferMs);
    public abstract void AddMediaToCache(String strFilePath, String url, double length, int iMinBufferMs, int iMaxBufferMs, double cacheSizeMB,
            int iBufferInitial, int iBufferMs);
    public abstract double[] GetCachedMediaStatus(String strFilePath);
    public abstract void CancelDownloadOfMediaToCache(String strFilePath);
    public abstract void ResumeDownloadOfMediaToCache(String strFilePath);
    public abstract void PauseDownloadOfMediaToCache(String strFilePath);
    public abstract void RemoveMediaFromCache(String strFilePath);

    /**
     * Live media reports positive infinity; otherwise milliseconds scaled to seconds, e.g. 90500
     * ms gives 90.5.
     */
    public double GetDurationS()
    {
        if( m_bIsLive )
            return Double.POSITIVE_INFINITY;
        else
            return m_DurationMs * 0.001;
    }

    public long GetEstimatedBandwidthUsed() { return 0; }

    /**
     * Return the cached arrays themselves; open and close replace them with new zeroed arrays, so
     * a held reference stops updating after that.
     */
    public double[] GetSeekableTimeRanges() { return m_aCachedSeekableTimeRangesResult; }
    public double[] GetBufferedTimeRanges() { return m_aCachedBufferedTimeRangesResult; }

    public abstract boolean SetPreferredVideoResolutionAndBitrate(int iLimitVideoWidth, int iLimitVideoHeight, int iLimitVideoBitrate);

    /**
     * Frames accumulate until at least 500 ms have passed, then the rate is frames divided by
     * elapsed seconds and the counters restart. Example: 45 frames over 1500 ms gives 30.0;
     * elapsed time is measured in whole milliseconds from System.nanoTime values.
     */
    private void UpdateDisplayFrameRate(int iNewFrames)
    {
        long currentSystemTimeNS = System.nanoTime();
        long elapsedSystemTimeMS = (currentSystemTimeNS - m_DisplayRate_LastSystemTimeMS) / 1000000;
        m_DisplayRate_NumberFrames += iNewFrames;
        if (elapsedSystemTimeMS >= 500)    // If more than half a second has passed...
        {
            float fElapsedTimeSecs = (float)elapsedSystemTimeMS * 0.001f;
            m_DisplayRate_FrameRate = ((float)m_DisplayRate_NumberFrames / fElapsedTimeSecs);
            m_DisplayRate_NumberFrames = 0;
            m_DisplayRate_LastSystemTimeMS = currentSystemTimeNS;
        }
    }

    /**
     * Synchronized on the player; records the calling thread so StartExtractFrame can refuse to
     * wait on it, and counts one more available frame.
     */
    @Override
    synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        m_FrameArrivalThreadID = Thread.currentThread().getId();

        m_iNumberFramesAvailable.incrementAndGet();
    }

    /**
     * Keeps rendering through Manager every 10 ms until m_FrameCount passes its starting value by
     * more than the frames already pending, or m_ExtractWaitTimeout tries pass. Example: start
     * count 10 with 2 pending waits until the count reaches 13. It always clears m_Extracting on
     * exit.
     */
    public void WaitForNewFrame()
    {
        int frameSnapshot = m_FrameCount;
        int framesAvailable = m_iNumberFramesAvailable.get();

        int numTries = 0;
        while ((frameSnapshot + framesAvailable) >= m_FrameCount)
        {
            if (numTries >= m_ExtractWaitTimeout) break;
            Manager.RenderPlayer(m_iPlayerIndex);

            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                break;
            }

            numTries++;
        }

        m_Extracting.set(false);
    }

    public float GetSourceVideoFrameRate() { return m_fSourceVideoFrameRate; }
    /**
     * compareAndSet reports each applied change once. The array needs at least two slots: [0] gets
     * the low 16 bits as width and [1] the unsigned high 16 bits as height, e.g. 70780800 gives
     * 1920 and 1080.
     */
    public boolean ResolutionHasChanged( int[] width )
    {
        int nRes = m_newResolution.get();
        boolean result = m_resolutionChanged.compareAndSet(true, false);
        if (result)
        {
            width[0] = (nRes & 0xFFFF);
            width[1] = (nRes >>> 16);
        }

        return result;
    }

    public int GetNumberVideoTracks() { return m_iNumberVideoTracks; }
    public int GetNumberAudioTracks() { return m_iNumberAudioTracks; }
    public int GetNumberTextTracks() { return m_iNumberTextTracks; }

    /**
     * Plain flags raised by Update after refilling track info and cleared by UpdateStatus once it
     * reports Status_UpdatedAssetInfo.
     */
    public boolean GetVideoTracksDirty() { return m_bVideoTracksDirty; }
    public boolean GetAudioTracksDirty() { return m_bAudioTracksDirty; }
    public boolean GetTextTracksDirty() {
        return m_bTextTracksDirty;
    }

    public int GetPlayerIndex() {
        return m_iPlayerIndex;
    }

}

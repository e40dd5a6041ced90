/*
 * Records voice to a WAV file at a path given by the caller, converts it to MP3 when recording
 * stops, and then tells the Unity object "SpeechRecognizer" that a result is ready.
 * InitSpeechRecognizer must run first, because it sets mRecorder and mPath, which the start and
 * stop handlers then use.
 */
package com.belnoro.ro.and;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.zenlelix.RODevelop.UnitySavePicActivity;
import com.zenlelix.androidlame.Encode;

public class KoreanActivity extends UnitySavePicActivity {
    private WavAudioRecorder mRecorder;
    private String mPath;

    @Override
    public void InitSpeechRecognizer(String path)
    {
        Log.v("OverSeaActivity","InitSpeechRecognizer path = "+path);
        mPath = path;
        mRecorder = WavAudioRecorder.getInstanse();
    }
    @Override
    public void startRecognizerHandler() {
        Log.v("OverSeaActivity","startRecognizerHandler");
        mRecorder.setOutputFile(mPath);
        mRecorder.prepare();
        mRecorder.start();
    }

    @Override
    public void stopRecognizerHandler() {
        mRecorder.stop();
        mRecorder.reset();
        // The MP3 path is derived from the WAV path, for example "voice.wav" becomes "voice.mp3".
        String mp3Path = mPath.replaceAll(".wav",".mp3");
        Encode.convertomp3(mPath,mp3Path);
        Log.v("OverSeaActivity","mp3Path = "+mp3Path);
        UnityPlayer.UnitySendMessage("SpeechRecognizer", "SetResult", "[voice]");
    }
}

/*
 * Gives Unity one common type with these method names, so code can hold any launcher activity as
 * this class and call the voice methods on it.
 */
package com.zenlelix.RODevelop;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's base activity under Unity. Unity calls the voice message entry points by name;
 * each build's launcher activity (OverSeaActivity, KoreanActivity) records with its own recorder.
 * The base has no recorder of its own, so here they do nothing.
 */
public class UnitySavePicActivity extends UnityPlayerActivity {
    /**
     * path is where the recording is written; the tests pass a .wav file in the app's files
     * directory.
     */
    public void InitSpeechRecognizer(String path) {
    }

    public void startRecognizerHandler() {
    }

    public void stopRecognizerHandler() {
    }
}

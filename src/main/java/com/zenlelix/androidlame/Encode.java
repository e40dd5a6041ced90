/*
 * Runs the encoder's command-line entry point in-process. Failures are logged, not thrown, so a
 * caller sees a missing MP3 instead of an error.
 */
package com.zenlelix.androidlame;

import android.util.Log;

import de.sciss.jump3r.Main;

/**
 * Encodes a voice message recorded as WAV into MP3 with the LAME encoder (jump3r, the Java LAME),
 * at a speech bitrate so the MP3 is much smaller than the WAV.
 */
public class Encode {
    public static void convertomp3(String wavPath, String mp3Path) {
        try {
            // Arguments: quiet output, mono mode, constant 32 kbit/s bitrate, then the input and
            // output paths.
            new Main().run(new String[]{"--silent", "-m", "m", "-b", "32", wavPath, mp3Path});
        } catch (Exception e) {
            Log.e("Encode", "convertomp3 failed: " + e);
        }
    }
}

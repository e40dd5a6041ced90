/*
 * Records microphone PCM on a background thread directly into a file that starts with a
 * placeholder WAV header, then rewrites the header with the real sizes when recording stops. A
 * volatile state field is shared by the caller's thread and the record thread: leaving RECORDING
 * ends the read loop. Calling a method out of order puts the recorder in ERROR, and only reset
 * brings it back to INITIALIZING.
 */
package com.belnoro.ro.and;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16 kHz, mono, 16-bit PCM) for voice messages:
 * setOutputFile, prepare (opens the file and the recorder), start, stop (completes the WAV
 * header), reset (ready for the next message). One recorder serves the app.
 */
public class WavAudioRecorder {
    public enum State { INITIALIZING, READY, RECORDING, ERROR, STOPPED }

    private static final String TAG = "WavAudioRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final short CHANNELS = 1;
    private static final short BITS = 16;
    private static WavAudioRecorder instance;

    private AudioRecord audioRecord;
    private String filePath;
    private RandomAccessFile file;
    /**
     * Counts PCM bytes written after the 44-byte header. Only the record thread updates it while
     * recording, and it is read again only after that thread has been joined.
     */
    private int payloadSize;
    private byte[] buffer;
    private Thread recordThread;
    /**
     * Volatile because the record thread polls it and may also set ERROR itself.
     */
    private volatile State state = State.INITIALIZING;

    public static synchronized WavAudioRecorder getInstanse() {
        if (instance == null) instance = new WavAudioRecorder();
        return instance;
    }

    public void setOutputFile(String path) {
        // The path is ignored in every other state, so a path set during a recording does not take
        // effect.
        if (state == State.INITIALIZING) filePath = path;
    }

    public void prepare() {
        if (state != State.INITIALIZING || filePath == null) {
            Log.e(TAG, "prepare() called in state " + state);
            state = State.ERROR;
            return;
        }
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer holds at least a tenth of a second: 16000 / 10 = 1600 samples at 2 bytes
            // each is 3200 bytes. The device minimum is used instead when it is larger.
            int size = Math.max(minSize, SAMPLE_RATE / 10 * 2);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // A recorder that failed to initialise goes to the catch below and leaves state ERROR;
            // reset later releases it.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("AudioRecord not initialised");
            buffer = new byte[size];
            file = new RandomAccessFile(filePath, "rw");
            // Truncates any earlier file at this path, then writes a header with data size 0,
            // which stop later overwrites.
            file.setLength(0);
            writeHeader(0);
            payloadSize = 0;
            state = State.READY;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare failed: " + e);
            state = State.ERROR;
        }
    }

    public void start() {
        if (state != State.READY) {
            Log.e(TAG, "start() called in state " + state);
            state = State.ERROR;
            return;
        }
        audioRecord.startRecording();
        state = State.RECORDING;
        recordThread = new Thread(new Runnable() {
            public void run() {
                while (state == State.RECORDING) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    // A zero or negative read, which is an error code, is skipped, and the loop
                    // reads again while the state is still RECORDING.
                    if (n <= 0) continue;
                    try {
                        file.write(buffer, 0, n);
                        payloadSize += n;
                    } catch (IOException e) {
                        Log.e(TAG, "write failed: " + e);
                        // A write failure ends the loop by leaving RECORDING. After that, stop
                        // refuses to run and reset must follow.
                        state = State.ERROR;
                    }
                }
            }
        }, "WavAudioRecorder");
        recordThread.start();
    }

    public void stop() {
        if (state != State.RECORDING) {
            Log.e(TAG, "stop() called in state " + state);
            state = State.ERROR;
            return;
        }
        // The header is rewritten only after the record thread has been joined, so payloadSize
        // includes the thread's last write.
        endRecording(State.STOPPED);
        try {
            writeHeader(payloadSize);
            file.close();
        } catch (IOException e) {
            Log.e(TAG, "closing the WAV failed: " + e);
            state = State.ERROR;
        }
    }

    // Leaves RECORDING for the given state, which ends the record loop, waits for its last write
    // and stops the recorder.
    private void endRecording(State next) {
        // The state must change before the join, because without it the loop would never exit and
        // the join would never return.
        state = next;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
    }

    public void reset() {
        if (state == State.RECORDING) {
            endRecording(State.ERROR);
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // stop has already closed the file when it reached STOPPED, so only files left open from
        // other states are closed here.
        if (file != null && state != State.STOPPED) {
            try {
                file.close();
            } catch (IOException e) {
                Log.e(TAG, "closing the WAV failed: " + e);
            }
        }
        file = null;
        filePath = null;
        payloadSize = 0;
        state = State.INITIALIZING;
    }

    private void writeHeader(int dataSize) throws IOException {
        file.seek(0);
        file.writeBytes("RIFF");
        // WAV fields are little-endian and RandomAccessFile writes big-endian, which is why every
        // value goes through reverseBytes. The RIFF size is 36 plus the data size: 3200 audio
        // bytes give 3236, the 44-byte header plus data minus the first 8 bytes.
        file.writeInt(Integer.reverseBytes(36 + dataSize));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes(CHANNELS));
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // Byte rate is 16000 * 1 * 16 / 8 = 32000, and block align is 1 * 16 / 8 = 2.
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * BITS / 8));
        file.writeShort(Short.reverseBytes((short) (CHANNELS * BITS / 8)));
        file.writeShort(Short.reverseBytes(BITS));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
        // Moves back to the end so the recording's writes append after the data, not over the
        // header.
        file.seek(file.length());
    }
}

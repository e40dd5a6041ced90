/*
 * Backs ITMGFaceTracker with JNI calls on one native tracker object. The constructor creates it
 * from a model directory and config name. GetParam and SetParam read and write its settings,
 * TrackFace runs on one frame at a time, and Reset and Destroy forward to their native
 * counterparts. Every call after construction works on that same native object.
 */
package com.lorriria.TMG;

import com.lorriria.av.utils.QLog;

public class TMGFaceTracker extends ITMGFaceTracker
{
    /**
     * No Java code in this class assigns it, so any value it holds comes through JNI.
     */
    private long mHandler;  // native层对象的地址

    public TMGFaceTracker(String modelDirPath, String configName)
    {
        // Creation takes the model directory and config name in a single native call, and its
        // status is only logged, not thrown.
        int ret = nativeCreateHandle(modelDirPath, configName);
        QLog.d("TMGFaceTracker", "ret = " + ret);

        String version = nativeGetVersion();
        QLog.d("TMGFaceTracker", "Version = " + version);
    }

    @Override
    public int Destroy()
    {
        int ret = nativeDestroyHandle();
        return ret;
    }

    @Override
    public TMGFaceTrackerParam GetParam() {
        return nativeGetParam();
    }

    @Override
    public int SetParam(final TMGFaceTrackerParam param) {
        return nativeSetParam(param);
    }

    @Override
    public ITMGContext.TMGFaceTrackerFaceInfo[] TrackFace(final byte[] imgBuffer,
                                                          final ITMGContext.ITMG_IMG_FORMAT imgFormat,
                                                          final int imgWidth,
                                                          final int imgHeight,
                                                          final int imgStride,
                                                          final ITMGContext.ITMG_IMG_ORIENTATION imgOrientation)
    {
        // imgStride travels separately from imgWidth, so rows padded past the width can still be
        // passed. Orientation goes as ordinal(), so the constant order of ITMG_IMG_ORIENTATION
        // must match what the native side expects.
        return nativeTrackFace(imgBuffer, imgFormat.getId(), imgWidth, imgHeight, imgStride, imgOrientation.ordinal());
    }

    @Override
    public int Reset()
    {
        int ret = nativeReset();
        return ret;
    }


    private native int nativeCreateHandle(String modelDirPath, String configName);

    private native int nativeDestroyHandle();

    private native TMGFaceTrackerParam nativeGetParam();

    private native int nativeSetParam(final TMGFaceTrackerParam param);

    private native ITMGContext.TMGFaceTrackerFaceInfo[] nativeTrackFace(final byte[] imgBuffer,
                                                                        final int imgFormat,
                                                                        final int imgWidth,
                                                                        final int imgHeigh,
                                                                        final int imgStride,
                                                                        final int imgOrientation);

    private native String nativeGetVersion();

    private native int nativeReset();
}

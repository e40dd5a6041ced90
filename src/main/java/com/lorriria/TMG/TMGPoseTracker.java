/*
 * Backs ITMGPoseTracker with a native pose tracker. The constructor hands six configuration paths
 * to one native create call. TrackPose sends a raw frame with its size, stride, format id and
 * orientation ordinal, and gets back one pose info. SetRenderEngine passes a new shader path to
 * the existing native object, and Destroy frees it.
 */
package com.lorriria.TMG;

import com.lorriria.av.utils.QLog;

public class TMGPoseTracker extends ITMGPoseTracker
{
    public final static String TAG = "TMGPoseTracker";

    /**
     * Not assigned by Java code in this class, so any value it holds comes through JNI.
     */
    private long mHandler;  // native层对象的地址

    public TMGPoseTracker(final String configDir, final String configFileName,
                          final String configModelName, final String licensePath, final String shaderPath, final String lutPath)
    {
        // Only the status is logged, so a failed native create still yields a Java object whose
        // later calls go to native code.
        int ret = nativeCreateHandle(configDir, configFileName, configModelName, licensePath, shaderPath, lutPath);
        QLog.d(TAG, "nativeCreateHandle ret = " + ret);
    }

    @Override
    public int SetRenderEngine(final String shaderPath)
    {
        return nativeSetRenderEngine(shaderPath);
    }

    @Override
    public ITMGContext.TMGPoseTrackerPoseInfo TrackPose(final byte[] imgBuffer,
                                            final ITMGContext.ITMG_IMG_FORMAT imgFormat,
                                            final int imgWidth,
                                            final int imgHeight,
                                            final int imgStride,
                                            final ITMGContext.ITMG_IMG_ORIENTATION imgOrientation)
    {
        // As in the face tracker, format is sent by getId() and orientation by ordinal(), so the
        // enum constant order matters to native code.
        return nativeTrackPose(imgBuffer, imgFormat.getId(), imgWidth, imgHeight, imgStride, imgOrientation.ordinal());
    }

    @Override
    public int Destroy()
    {
        int ret = nativeDestroyHandle();
        return ret;
    }

    private native int nativeCreateHandle(final String configDir, final String configFileName,
                                          final String configModelName, final String licensePath, final String shaderPath, final String lutPath);

    private native int nativeDestroyHandle();

    private native int nativeSetRenderEngine(final String shaderPath);

    private native ITMGContext.TMGPoseTrackerPoseInfo nativeTrackPose(final byte[] imgBuffer,
                                                          final int imgFormat,
                                                          final int imgWidth,
                                                          final int imgHeigh,
                                                          final int imgStride,
                                                          final int imgOrientation);
}

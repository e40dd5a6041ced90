/*
 * Declares pose tracking behind a factory that always returns a TMGPoseTracker built from six path
 * or name strings. TrackPose turns one raw frame into a single pose info, and SetRenderEngine can
 * be called on an existing tracker.
 */
package com.lorriria.TMG;

public abstract class ITMGPoseTracker
{
    /**
     * All six strings go unchanged to the native constructor; nothing here checks the paths.
     */
    protected static ITMGPoseTracker CreateTracker(final String configDir, final String configFileName,
                                                final String configModelName, final String licensePath, final String shaderPath, final String lutPath)
    {
        return new TMGPoseTracker(configDir, configFileName, configModelName, licensePath, shaderPath, lutPath);
    }

    public abstract int SetRenderEngine(final String modelPath);

    public abstract ITMGContext.TMGPoseTrackerPoseInfo TrackPose(final byte[] imgBuffer,
                                                     final ITMGContext.ITMG_IMG_FORMAT imgFormat,
                                                     final int imgWidth,
                                                     final int imgHeight,
                                                     final int imgStride,
                                                     final ITMGContext.ITMG_IMG_ORIENTATION imgOrientation);

    public abstract int Destroy();
}

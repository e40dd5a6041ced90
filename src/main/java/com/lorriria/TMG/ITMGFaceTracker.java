/*
 * Declares the face-tracking contract. CreateTracker always builds a TMGFaceTracker, whose
 * settings are read and written as a whole TMGFaceTrackerParam, and whose TrackFace turns one raw
 * frame into an array of face infos.
 */
package com.lorriria.TMG;

public abstract class ITMGFaceTracker
{
    /**
     * Plain mutable holder passed across JNI as one object: GetParam returns an instance and
     * SetParam takes one, so changing a single field without touching the others means reading,
     * editing and writing back the whole holder.
     */
    public static final class TMGFaceTrackerParam
    {
        public float threshold;
        public int detInterval;
        public int minFaceSize;
        public int maxFaceSize;
        public int biggerFaceMode;
        public boolean nonSquareRect;
    }

    protected static ITMGFaceTracker CreateTracker(final String modelDirPath, final String configName)
    {
        return new TMGFaceTracker(modelDirPath, configName);
    }

    public abstract TMGFaceTrackerParam GetParam();

    public abstract int SetParam(TMGFaceTrackerParam faceParam);

    public abstract int Destroy();

    public abstract int Reset();

    public abstract ITMGContext.TMGFaceTrackerFaceInfo[] TrackFace(final byte[] imgBuffer,
                                                                   final ITMGContext.ITMG_IMG_FORMAT imgFormat,
                                                                   final int imgWidth,
                                                                   final int imgHeight,
                                                                   final int imgStride,
                                                                   final ITMGContext.ITMG_IMG_ORIENTATION imgOrientation);
}

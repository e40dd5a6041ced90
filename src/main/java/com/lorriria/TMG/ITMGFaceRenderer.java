/*
 * Declares the face-rendering contract behind a factory: CreateRenderer always returns a
 * TMGFaceRenderer, so callers in the package get the native-backed implementation through this
 * base type.
 */
package com.lorriria.TMG;

import java.nio.ByteBuffer;

public abstract class ITMGFaceRenderer
{
    protected static ITMGFaceRenderer CreateRenderer(final String modelDirPath, final String configFileName)
    {
        return new TMGFaceRenderer(modelDirPath, configFileName);
    }

    public abstract int Destroy();

    public abstract int RenderFace(final ByteBuffer imgBuffer,
                                   final ByteBuffer assetsBuffer,
                                   final ITMGContext.ITMG_IMG_FORMAT imgFormat,
                                   final int imgWidth,
                                   final int imgHeight,
                                   final ITMGContext.ITMG_IMG_ORIENTATION imgOrientation,
                                   final ITMGContext.TMGFaceTrackerFaceInfo[] faceInfos);
}

/*
 * Binds the face renderer to native code. The constructor creates the native object, loads model
 * assets from a directory and logs the library version. RenderFace forwards the image and asset
 * buffers with the tracker's face infos, flattening both enums to ints before they cross JNI, and
 * Destroy releases the native object.
 */
package com.lorriria.TMG;

import com.lorriria.av.utils.QLog;

import java.nio.ByteBuffer;

public class TMGFaceRenderer extends ITMGFaceRenderer
{
    public final static String TAG = "TMGFaceRenderer";

    /**
     * No Java code in this class assigns it, so any value it holds is written through JNI by the
     * native methods.
     */
    private long mHandler;  // native层对象的地址

    public TMGFaceRenderer(String modelDirPath, String configFileName)
    {
        // Status codes from creation and asset loading are only logged, so construction succeeds
        // in Java whatever they return.
        int ret = nativeCreateHandle();
        QLog.d(TAG, "ret = " + ret);

        ret = nativeLoadAsset(modelDirPath, configFileName);
        QLog.d(TAG, "modelDirPath = " + modelDirPath + "ret = " + ret);

        String version = nativeGetVersion();
        QLog.d(TAG, "Version = " + version);
    }

    @Override
    public int RenderFace(final ByteBuffer imgBuffer,
                          final ByteBuffer assetBuffer,
                          final ITMGContext.ITMG_IMG_FORMAT imgFormat,
                          final int imgWidth,
                          final int imgHeight,
                          final ITMGContext.ITMG_IMG_ORIENTATION imgOrientation,
                          final ITMGContext.TMGFaceTrackerFaceInfo[] faceInfos)
    {
        // Format goes by getId() but orientation by ordinal(), so reordering the
        // ITMG_IMG_ORIENTATION constants changes the value native code receives.
        return nativeRender(imgBuffer, assetBuffer, imgFormat.getId(), imgWidth, imgHeight,
                imgOrientation.ordinal(), faceInfos);
    }

    @Override
    public int Destroy()
    {
        int ret = nativeDestroyHandle();
        return ret;
    }

    private native int nativeCreateHandle();

    private native int nativeDestroyHandle();

    private native int nativeLoadAsset(String modelDirPath, String configFileName);

    private native int nativeRender(final ByteBuffer imgBuffer, final ByteBuffer assetBuffer,
                                    final int imgFormat,
                                    final int imgWidth,
                                    final int imgHeigh,
                                    final int imgOrientation,
                                    final ITMGContext.TMGFaceTrackerFaceInfo[] faceInfos);

    private native String nativeGetVersion();
}

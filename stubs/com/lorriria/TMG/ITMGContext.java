// Stand-in for the voice-chat engine's ITMGContext: only the nested types that the face tracker, face renderer and
// pose tracker pass to the engine's native library, which is absent here (nothing loads it).
package com.lorriria.TMG;

public abstract class ITMGContext {
    // Image formats, sent to the native side by their id.
    public enum ITMG_IMG_FORMAT {
        ITMG_IMG_FORMAT_NV21(0),
        ITMG_IMG_FORMAT_RGBA(1);

        private final int id;

        ITMG_IMG_FORMAT(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    // Image orientations, sent to the native side by their ordinal.
    public enum ITMG_IMG_ORIENTATION {
        ITMG_IMG_ORIENTATION_0,
        ITMG_IMG_ORIENTATION_90,
        ITMG_IMG_ORIENTATION_180,
        ITMG_IMG_ORIENTATION_270
    }

    // One tracked face, filled by the native tracker.
    public static class TMGFaceTrackerFaceInfo {
    }

    // One tracked pose, filled by the native tracker.
    public static class TMGPoseTrackerPoseInfo {
    }
}

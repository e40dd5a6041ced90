/*
 * Keeps three tables keyed by player index, all guarded by the class lock: the SurfaceTexture, the
 * number of frames the renderer has latched, and whether a new frame has arrived since the last
 * latch. CreateSurface replaces a player's texture and resets its entries. The frame listener
 * marks a frame as waiting. RenderPlayer latches it and raises the count that GetTextureFrameCount
 * returns.
 */
package com.zalsatec.AVPro.Video;

import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Surface;

// The texture side of the players: one SurfaceTexture per player index that the decoder draws into and the
// renderer latches frames from.
public final class Manager {
    private static final SparseArray<SurfaceTexture> s_Textures = new SparseArray<>();
    private static final SparseIntArray s_TextureFrameCounts = new SparseIntArray();
    private static final SparseBooleanArray s_NewFrames = new SparseBooleanArray();

    public static synchronized Surface CreateSurface(int playerIndex, int width, int height, int rotation) {
        SurfaceTexture old = s_Textures.get(playerIndex);
        if (old != null) {
            // The old texture is released before its entry is replaced, so one index never keeps
            // two live textures.
            old.release();
        }
        // Detached: the renderer attaches it to its own GL context when it draws
        SurfaceTexture texture = new SurfaceTexture(false);
        texture.setDefaultBufferSize(width, height);
        s_Textures.put(playerIndex, texture);
        s_TextureFrameCounts.put(playerIndex, 0);
        s_NewFrames.put(playerIndex, false);
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (Manager.class) {
                    // The identity check ignores late frames from a texture that CreateSurface has
                    // already replaced.
                    if (s_Textures.get(playerIndex) == surfaceTexture) {
                        s_NewFrames.put(playerIndex, true);
                    }
                }
            }
        });
        return new Surface(texture);
    }

    public static synchronized int GetTextureFrameCount(int playerIndex) {
        // An index that never got a surface reads as 0.
        return s_TextureFrameCounts.get(playerIndex);
    }

    public static synchronized void RenderPlayer(int playerIndex) {
        SurfaceTexture texture = s_Textures.get(playerIndex);
        if (texture == null) {
            return;
        }
        boolean newFrame = s_NewFrames.get(playerIndex);
        try {
            // The texture is latched even when no frame is flagged, but the count rises only for a
            // flagged frame. Example: two frames flagged before one call count once, because the
            // flag is a single boolean.
            texture.updateTexImage();
        } catch (RuntimeException e) {
            // No GL context attached yet: no frame latched
            return;
        }
        if (!newFrame) {
            return;
        }
        s_NewFrames.put(playerIndex, false);
        s_TextureFrameCounts.put(playerIndex, s_TextureFrameCounts.get(playerIndex) + 1);
    }
}

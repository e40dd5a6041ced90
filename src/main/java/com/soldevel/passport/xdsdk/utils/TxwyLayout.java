/*
 * Converts design units to pixels from the system display metrics, choosing the 1920 or 1080
 * divisor by which side is longer at the moment of the call.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales the sizes of the code-built screens, given in units of a 1080p design (1920×1080 when
 * horizontal, 1080×1920 when vertical), to the device's screen.
 */
public class TxwyLayout {
    public static class L1080P {
        private static DisplayMetrics metrics() {
            return Resources.getSystem().getDisplayMetrics();
        }

        private static boolean horizontal(DisplayMetrics dm) {
            return dm.widthPixels > dm.heightPixels;
        }

        public static int w(int design) {
            DisplayMetrics dm = metrics();
            // Example: a 1280×720 landscape screen gives w(1000) = round(1000×1280/1920) = 667.
            return Math.round(design * dm.widthPixels / (horizontal(dm) ? 1920f : 1080f));
        }

        public static int h(int design) {
            DisplayMetrics dm = metrics();
            return Math.round(design * dm.heightPixels / (horizontal(dm) ? 1080f : 1920f));
        }

        /** A font size in device pixels (callers apply it as COMPLEX_UNIT_PX). */
        public static float getFontSize(int design) {
            // Fonts scale with height, so getFontSize(40) on a 720-pixel-high landscape screen
            // gives round(40×720/1080) = 27 pixels.
            return h(design);
        }
    }
}

/*
 * Sets immersive-sticky system UI flags on a window's decor view; the LAYOUT flags lay content out
 * as if the bars were gone, so it does not jump when they reappear.
 */
package com.tds.moment;

import android.view.View;
import android.view.Window;

public class ScreenHelper {
    /**
     * Hides the status and navigation bars of the window; a swipe shows them for a moment.
     */
    public static void fullScreenImmersive(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

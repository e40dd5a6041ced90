/*
 * Applies edge-to-edge drawing to a window from caller-supplied styles and dark flags. It sets the
 * bar colours and icon appearance, and offers a separate cutout setting that subclasses inherit.
 * The dark flags are taken as given, not detected here.
 */
package com.xd.intl.common.utils

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Edge to edge from API 26: the window draws behind transparent-scrimmed bars whose icons follow
 * the bars' mode.
 */
internal open class EdgeToEdgeApi26 : EdgeToEdgeImpl {

    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        // False lets content lay out under the status and navigation bars, so views must handle
        // the insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The scrim chosen by the caller's flag. With auto styles, light and dark scrims differ
        // only by mode.
        window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.getScrim(navigationBarIsDark)
        WindowInsetsControllerCompat(window, view).run {
            // A "light" appearance means dark icons. A dark bar therefore gets false and keeps
            // light icons readable.
            isAppearanceLightStatusBars = !statusBarIsDark
            isAppearanceLightNavigationBars = !navigationBarIsDark
        }
    }

    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep their default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

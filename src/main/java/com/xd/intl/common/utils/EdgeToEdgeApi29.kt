/*
 * Extends the API 26 setup with the API 29 switches that stop the system from drawing its own
 * contrast scrim behind the bars.
 */
package com.xd.intl.common.utils

import android.view.View
import android.view.Window

/**
 * Edge to edge from API 29: as from 26, and the system adds no contrast scrim of its own behind
 * the bars.
 */
internal class EdgeToEdgeApi29 : EdgeToEdgeApi26() {

    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        // The parent runs first so the bar colours are in place before the contrast flags are
        // turned off.
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        // These Window properties exist only from API 29. Left on, the system may tint a
        // transparent bar for contrast.
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}

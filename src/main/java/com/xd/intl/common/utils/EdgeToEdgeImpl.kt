/*
 * Declares edge-to-edge setup: applying status and navigation bar styles and dark flags to a
 * window and view, and adjusting its cutout layout mode.
 */
package com.xd.intl.common.utils

import android.view.View
import android.view.Window

internal interface EdgeToEdgeImpl {
    fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean,
    )

    fun adjustLayoutInDisplayCutoutMode(window: Window)
}

/*
 * Pairs two scrim colours with a dark-mode test on Resources; the private constructor makes auto
 * the only way to build one.
 */
package com.xd.intl.common.utils

import android.content.res.Configuration
import android.content.res.Resources

/**
 * The colours of a system bar: its scrim in light and in dark mode, and how the mode is told.
 */
class SystemBarStyle private constructor(
    private val lightScrim: Int,
    internal val darkScrim: Int,
    internal val detectDarkMode: (Resources) -> Boolean
) {
    companion object {
        /** Follows the system's night mode. */
        @JvmStatic
        fun auto(lightScrim: Int, darkScrim: Int): SystemBarStyle =
            SystemBarStyle(lightScrim, darkScrim) { resources ->
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_YES
            }
    }

    /**
     * The edge-to-edge setup passes its dark flag here, so true gives darkScrim.
     */
    internal fun getScrim(isDark: Boolean) = if (isDark) darkScrim else lightScrim
}

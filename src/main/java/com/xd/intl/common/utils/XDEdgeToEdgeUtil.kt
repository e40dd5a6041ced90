/*
 * Makes a Window draw edge to edge by choosing an EdgeToEdgeImpl by API level. It passes the impl
 * both bar styles, along with whether each style resolves to dark for the decor view's resources,
 * and then adjusts the display cutout mode. The shorter overloads fill in a transparent status bar
 * and a scrimmed navigation bar.
 */
package com.xd.intl.common.utils

import android.graphics.Color
import android.os.Build
import android.view.Window

/**
 * 工具，让 App 支持 edge to edge
 */
object XDEdgeToEdgeUtil {
    /**
     * When this is set it is used; otherwise each call builds a fresh impl for the running SDK.
     */
    private var _impl: EdgeToEdgeImpl? = null

    /**
     * These are the light and dark scrims given to SystemBarStyle.auto for the navigation bar;
     * alpha 0xe6 is near-opaque and 0x80 is about half.
     */
    private val DefaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    private val DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    fun enableEdgeToEdge(
        window: Window,
        statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(
            DefaultLightScrim,
            DefaultDarkScrim
        )
    ) {
        val view = window.decorView
        val statusBarIsDark = statusBarStyle.detectDarkMode(view.resources)
        val navigationBarIsDark = navigationBarStyle.detectDarkMode(view.resources)
        // API 29 and above get EdgeToEdgeApi29 and everything below gets EdgeToEdgeApi26, so SDK
        // 28, for example, uses the Api26 variant.
        val impl = _impl
            ?: if (Build.VERSION.SDK_INT >= 29) EdgeToEdgeApi29() else EdgeToEdgeApi26()
        impl.setUp(
            statusBarStyle = statusBarStyle,
            navigationBarStyle = navigationBarStyle,
            window = window,
            view = view,
            statusBarIsDark = statusBarIsDark,
            navigationBarIsDark = navigationBarIsDark
        )
        // The cutout adjustment runs after setUp, on the same impl.
        impl.adjustLayoutInDisplayCutoutMode(window)
    }

    fun enableEdgeToEdge(window: Window) {
        enableEdgeToEdge(
            window,
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim)
        )
    }

    fun enableEdgeToEdge(window: Window, statusBarStyle: SystemBarStyle) {
        enableEdgeToEdge(
            window,
            statusBarStyle = statusBarStyle,
            navigationBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim)
        )
    }

}

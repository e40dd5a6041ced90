/*
 * Converts dp to pixels and reads screen size from a context's display metrics. It falls back to
 * system resources when the context or the LifeUtil application is null.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources

/**
 * Sizes on screen: dp to pixels and the screen's width and height.
 */
object UIUtils {
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int {
        // Resources.getSystem() has no app overrides, yet still gives the device density.
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // +0.5 rounds to the nearest pixel, e.g. 10 dp at density 2.75: 27.5 + 0.5 = 28.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Uses the application from LifeUtil; before init that is null, and system metrics are used
     * instead.
     */
    fun dp2px(dp: Float): Int = dp2px(LifeUtil.getApp(), dp)

    fun getScreenWidth(): Int = getScreenWidth(LifeUtil.getApp())

    fun getScreenHeight(): Int = ((LifeUtil.getApp()?.resources ?: Resources.getSystem()).displayMetrics.heightPixels)

    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels
}

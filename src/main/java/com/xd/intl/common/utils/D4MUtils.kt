/*
 * Enables config upload and ad SDK logging after a burst of calls to getConfigUploadEnable. A
 * shared atomic counter counts the calls. A runnable posted on the main-looper handler zeroes that
 * counter 2000 ms after the first call of a window. With the default target of 10, the tenth call
 * inside one window returns true and cancels the pending reset.
 */
package com.xd.intl.common.utils

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object D4MUtils {
    private const val DEFAULT_COUNT = 10
    private val _configPostEnableCount: AtomicInteger by lazy { AtomicInteger(0) }
    private val _handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var _configUploadEnableCountResetRunnable: Runnable? = null

    @JvmField
    var configUploadEnable: Boolean = false

    /**
     * Counts calls; once targetCount calls happen before the 2 second reset fires,
     * config upload and ad SDK logging get enabled.
     */
    @JvmStatic
    fun getConfigUploadEnable(targetCount: Int = DEFAULT_COUNT): Boolean {
        // incrementAndGet counts this call before comparing, so a targetCount of 1 succeeds on the
        // first call.
        if (_configPostEnableCount.incrementAndGet() >= targetCount) {
            _configUploadEnableCountResetRunnable?.let {
                _handler.removeCallbacks(it)
            }
            _configPostEnableCount.set(0)
            configUploadEnable = true
            ADsSdkHelper.setLoggable(true)
            return true
        }
        if (_configUploadEnableCountResetRunnable == null) {
            val runnable = Runnable {
                _configPostEnableCount.set(0)
                _configUploadEnableCountResetRunnable = null
            }
            _handler.postDelayed(runnable, 2000)
            _configUploadEnableCountResetRunnable = runnable
        }
        return false
    }
}

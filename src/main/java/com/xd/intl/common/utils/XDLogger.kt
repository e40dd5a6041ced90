/*
 * Writes log lines to Logcat under a shared tag and copies each non-empty message to one optional
 * callback.
 */
package com.xd.intl.common.utils

import android.util.Log

object XDLogger {
    private val TAG = "XDLogger_6.28.2"
    /**
     * This is read once when the object initializes, and DEBUG output follows that value for the
     * rest of the process.
     */
    private val isDebug = EnvHelper.isLogDebuggable()

    private var loggerCallback: IXDLoggerCallback? = null

    @JvmStatic
    fun i(message: String?) {
        printLog(Log.INFO, TAG, message)
    }

    @JvmStatic
    fun i(tag: String, message: String?) {
        // The extra tag is appended after a hyphen, so tag Net gives XDLogger_6.28.2-Net.
        printLog(Log.INFO, TAG + "-" + tag, message)
    }

    @JvmStatic
    fun d(message: String?) {
        printLog(Log.DEBUG, TAG, message)
    }

    @JvmStatic
    fun e(message: String?) {
        printLog(Log.ERROR, TAG, message)
    }

    @JvmStatic
    fun w(message: String?) {
        printLog(Log.WARN, TAG, message)
    }

    /**
     * Only one callback is held; registering again replaces the previous one.
     */
    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        this.loggerCallback = callback
    }

    private fun printLog(priority: Int, tag: String, message: String?) {
        // Null or empty messages are dropped before they reach Logcat or the callback.
        if (message.isNullOrEmpty()) {
            return
        }
        when (priority) {
            Log.INFO -> {
                // Info日志总会被输出到日志
                Log.i(tag, message)
            }

            Log.DEBUG -> {
                if (isDebug) {
                    Log.d(tag, message)
                }
            }

            Log.WARN -> {
                Log.w(tag, message)
            }

            Log.ERROR -> {
                Log.e(tag, message)
            }
        }
        // The callback gets every non-empty message, including DEBUG lines kept out of Logcat,
        // with its priority but without the tag.
        loggerCallback?.onLog(priority, message)
    }

    interface IXDLoggerCallback {
        fun onLog(level: Int, message: String)
    }
}

/*
 * Unwraps RxJava wrapper errors and reports their cause as JSON to CommonLogger; every other error
 * is rethrown.
 */
package com.xd.intl.common.utils

import android.util.Log
import com.xd.intl.common.tracker.aliyun.CommonLogger
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import org.json.JSONObject

object ExceptionUtils {
    fun handleRxException(th: Throwable) {
        var e: Throwable? = null
        // Only these two wrapper types with a non-null cause get reported; any other throwable, or
        // a wrapper without a cause, is rethrown unchanged.
        if (th is UndeliverableException || th is OnErrorNotImplementedException) {
            val cause = th.cause
            if (cause != null) {
                e = cause
            }
        }
        if (e == null) {
            throw th
        }
        reportException(e)
    }

    private fun reportException(th: Throwable) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type", th.javaClass.simpleName)
            jsonObject.put("stack", Log.getStackTraceString(th))
        } catch (e: Throwable) {
        }
        CommonLogger.getInstance().reportUncaughtException(jsonObject.toString())
    }
}

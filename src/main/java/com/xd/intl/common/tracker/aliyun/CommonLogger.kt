/*
 * Records two kinds of tracking events, handled URLs and uncaught exceptions, and passes them to
 * CloudLogHelper through one lazily created shared instance. Each public call first makes a new
 * random session id. It then builds properties holding the fixed tag and that id, adds its own
 * values, and lets logEvent add the log id and name.
 */
package com.xd.intl.common.tracker.aliyun

import java.util.UUID

class CommonLogger {

    companion object {
        private const val LOG_TAG = "sdkcommon"

        @Volatile
        private var _instance: CommonLogger? = null

        @JvmStatic
        fun getInstance(): CommonLogger = _instance ?: synchronized(this) {
            _instance ?: CommonLogger().also { _instance = it }
        }
    }

    private var eventSessionId: String = ""

    fun onHandleUrl(scheme: String?, host: String?) {
        // Returns early only when both are null or empty; one present value is enough to log.
        if (scheme.isNullOrEmpty() && host.isNullOrEmpty()) return

        eventSessionId = UUID.randomUUID().toString()
        val properties = generateCloudLogProperties().apply {
            set("scheme", scheme)
            set("host", host)
        }
        logEvent("sdkcommon_handle_url", properties)
    }

    fun reportUncaughtException(reason: String) {
        eventSessionId = UUID.randomUUID().toString()
        val properties = generateCloudLogProperties().apply {
            set("reason", reason)
        }
        logEvent("sdkcommon_uncaught_exception", properties)
    }

    private fun generateCloudLogProperties(): CloudLogProperties {
        val properties = CloudLogProperties()
        properties.set("tag", LOG_TAG)
        properties.set("event_session_id", eventSessionId)
        return properties
    }

    private fun logEvent(name: String, properties: CloudLogProperties) {
        // The log id joins session id, event name and current millis with no separator.
        properties.set("logid", "$eventSessionId$name${System.currentTimeMillis()}")
        properties.set("name", name)
        CloudLogHelper.logEvent(properties)
    }
}

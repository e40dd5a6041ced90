/*
 * Gson models for ads event reporting: a status check for each type, the pending events with a
 * poll interval, and the ids and result of the completion call.
 */
package com.xd.intl.common.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether an ads event of a type still has to be reported for the user.
 */
data class CheckADReportStatus(@SerializedName("need_report") val needReport: Boolean = false)

/**
 * The ads events waiting for the user and the seconds until the next query (0 ends polling).
 */
data class ADNeedReportEventData(
    val interval: Long = 0,
    val events: List<ADReportEvent>? = null
)

/**
 * Each event carries a name and a params map, both read as the server sends them.
 */
data class ADReportEvent(
    @SerializedName("event_name") val eventName: String?,
    @SerializedName("params") val paramsMap: Map<String, Any>?
)

data class ADReportCompleteParams(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("client_id") val clientId: String?,
    @SerializedName("tap_client_id") val tapClientId: String?
)

/**
 * success stays false when the field is absent.
 */
data class ADReportCompleteResult(val success: Boolean = false)

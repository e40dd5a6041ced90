package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError

/**
 * A failed request: the HTTP status, the server's business code, its message and detail, and
 * the "data" the error body carried.
 */
data class NetworkError @JvmOverloads constructor(
    val httpCode: Int,
    val bizCode: Int,
    val message: String?,
    val detail: String? = message,
    val errorDataMap: Map<String, Any?>? = null
)

/**
 * The same failure as the SDK's error type.
 */
fun convert2XDGError(networkError: NetworkError): XDGError = XDGError(networkError)

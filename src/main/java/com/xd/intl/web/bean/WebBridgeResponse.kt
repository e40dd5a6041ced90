/*
 * Groups three result shapes (success, failure, not found), each carrying a message and a fixed
 * default code.
 */
package com.xd.intl.web.bean

sealed interface WebBridgeResponse {
data class Success(
    val data: Any?,
    val msg: String = "ok",
    val code: String = "METHOD_INVOKE_SUCCESS"
)

/**
 * The one-argument constructor leaves data null and keeps the default code.
 */
data class Failed(val data: Any? = null, val msg: String, val code: String = "METHOD_INVOKE_FAILED") {
    constructor(message: String) : this(null, message)
}

data class NotFound(val error: Any? = null, val msg: String, val code: String = "METHOD_NOT_FOUND") {
    constructor(message: String) : this(null, message)
}
}

/*
 * Serializable message carrying a handler name, an optional callback id and an arbitrary payload.
 */
package com.xd.intl.web.bean

import java.io.Serializable

data class JSRequest(
    val callbackId: String? = "",
    val data: Any?,
    val handlerName: String
) : Serializable

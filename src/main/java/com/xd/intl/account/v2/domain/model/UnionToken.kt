package com.xd.intl.account.v2.domain.model

/**
 * A provider's sign-in result in the form the server's union login takes: the entry's type and
 * the provider's token values.
 */
open class UnionToken(
    open val type: Int,
    open val token: String?,
    open val secret: String? = null
)

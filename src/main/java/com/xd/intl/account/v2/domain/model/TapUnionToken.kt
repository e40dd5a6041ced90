package com.xd.intl.account.v2.domain.model

/**
 * TapTap's sign-in result: the token's key id and MAC key, and the scopes it was granted
 * (comma-separated).
 */
class TapUnionToken(
    override val type: Int,
    override val token: String?,
    override val secret: String?,
    val scope: String?
) : UnionToken(type, token, secret)

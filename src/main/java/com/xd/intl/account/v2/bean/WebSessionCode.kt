package com.xd.intl.account.v2.bean

/**
 * A one-time code the server issues for the signed-in user, with which a web page opens that
 * user's session.
 */
data class WebSessionCode(val code: String?)

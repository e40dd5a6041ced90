package com.xd.intl.account.entity

/**
 * Where a one-time code is sent: the phone number (or e-mail) and its area code.
 */
data class VerificationReqParam(val target: String, val areaCode: String)

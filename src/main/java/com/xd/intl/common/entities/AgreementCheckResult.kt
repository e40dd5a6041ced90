/*
 * Immutable value pairing two flags, needShow and firstCheck, returned together.
 */
package com.xd.intl.common.entities

data class AgreementCheckResult(
    val needShow: Boolean, val firstCheck: Boolean
)

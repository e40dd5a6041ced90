package com.xd.intl.common.entities

/**
 * One agreement page of the agreement config: its type key, title and address.
 */
data class SubAgreement(val type: String?, val title: String?, val url: String?)

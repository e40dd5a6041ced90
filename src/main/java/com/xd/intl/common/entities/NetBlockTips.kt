package com.xd.intl.common.entities

/**
 * The tip the server sends with code 40040 when it blocks a request.
 */
data class NetBlockTips(val title: String?, val content: String?, val confirmText: String?)

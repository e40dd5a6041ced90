package com.xd.intl.account.bean

/**
 * The answer to a code request: seconds until another may be sent.
 */
data class CodeSendResult(val resendTime: Int = 0)

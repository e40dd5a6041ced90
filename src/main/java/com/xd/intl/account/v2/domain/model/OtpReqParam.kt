package com.xd.intl.account.v2.domain.model

import com.xd.intl.account.entity.VerificationReqParam

/**
 * Where the OTP page asks a code to be sent: the same target (phone number or e-mail) and area
 * code the code endpoint takes.
 */
typealias OtpReqParam = VerificationReqParam

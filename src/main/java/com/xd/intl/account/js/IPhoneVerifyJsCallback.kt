/*
 * Callback of the web check; callbackJson may be null, so implementations must handle null.
 */
package com.xd.intl.account.js

/**
 * What the web risk check's page calls when the user passed it, with the check's result as JSON.
 */
interface IPhoneVerifyJsCallback {
    fun onVerifySuccess(callbackJson: String?)
}

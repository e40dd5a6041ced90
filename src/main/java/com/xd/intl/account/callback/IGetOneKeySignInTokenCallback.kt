/*
 * The token, the extras and the permissions array are all nullable, so implementers must check
 * them before use.
 */
package com.xd.intl.account.callback

/**
 * The answer of the carrier one-key sign-in: its token, a cancel, or a switch to another entry.
 */
interface IGetOneKeySignInTokenCallback {
    fun onTokenResult(token: String?, extras: String?, permissionsArray: Array<out String>?)
    fun onLoginCancel()
    fun onLoginSwitch(switchType: SwitchType)
}

/*
 * Sealed with two singleton objects, so a when over SwitchType is exhaustive with phone and email
 * alone.
 */
package com.xd.intl.account.callback

/**
 * Where the user chose to go instead of the one-key sign-in; type is the name the TapTap web
 * sign-in takes.
 */
sealed class SwitchType(val type: String) {
    object Switch2Phone : SwitchType("phone")
    object Switch2Email : SwitchType("email")
}

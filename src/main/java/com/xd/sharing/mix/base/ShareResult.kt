/*
 * Closed set of outcomes, each share reporting one through InternalCallback. Cancel is a
 * singleton, so it can be compared by identity.
 */
package com.xd.sharing.mix.base

/**
 * The outcome of one share. Failed codes: -1 missing config or empty param, -3 the platform's app
 * is not installed, -4 the platform failed.
 */
sealed class ShareResult {

    /**
     * @param confirmed false when the platform was opened but gives no answer of its own
     */
    class Success(val confirmed: Boolean = true) : ShareResult()

    object Cancel : ShareResult()

    class Failed(val code: Int, val msg: String) : ShareResult()
}

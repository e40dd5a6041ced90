/*
 * Sign-in failure types, and a conversion that keeps a LoginException as it is and wraps any other
 * throwable as UnknownException with its message.
 */
package com.xd.intl.account.v2.domain.model

/**
 * Why a sign-in gave no token: the user cancelled, the provider refused, or something else.
 */
sealed class LoginException(message: String?) : Exception(message) {
    class CancelException : LoginException("user cancel")
    class ThirdPartyAuthException(message: String?) : LoginException(message)
    class UnknownException(message: String?) : LoginException(message)
}

fun Throwable.toLoginException(): LoginException =
    this as? LoginException ?: LoginException.UnknownException(message)

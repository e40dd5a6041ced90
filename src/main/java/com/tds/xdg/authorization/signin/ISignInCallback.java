/*
 * Declares a listener told of sign-in success or failure, with no details passed for either
 * outcome.
 */
package com.tds.xdg.authorization.signin;

public interface ISignInCallback {
    void loginSuccess();

    void loginFailed();
}

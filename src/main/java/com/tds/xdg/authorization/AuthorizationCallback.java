/*
 * Callbacks for one sign-in attempt, each reporting the numeric sign type involved.
 */
package com.tds.xdg.authorization;

import com.tds.xdg.architecture.entity.Token;

public interface AuthorizationCallback {
    void signInStart();
    void signInSuccess(int signType, Token token);
    void signInCancel(int signType);
    void signInFailed(int signType, String errorMessage);
}

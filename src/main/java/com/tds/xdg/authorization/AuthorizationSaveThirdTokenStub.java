/*
 * Base callback that keeps the token store in step with sign-in results. Success saves the token
 * under its sign type, while failure or cancel removes any token stored for that type. signInStart
 * is left to subclasses.
 */
package com.tds.xdg.authorization;

import com.tds.xdg.architecture.entity.Token;

public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {

    @Override
    public void signInSuccess(int signType, Token token) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(signType, token);
    }

    @Override
    public void signInFailed(int signType, String errorMessage) {
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(signType);
    }

    @Override
    public void signInCancel(int signType) {
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(signType);
    }

}

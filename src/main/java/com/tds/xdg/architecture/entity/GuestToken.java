/*
 * Holds no data; its GUEST_SIGN_IN code selects the parameterless guest sign-in.
 */
package com.tds.xdg.architecture.entity;

public class GuestToken implements Token {
    @Override
    public int getSignInType() {
        return LoginEntry.GUEST_SIGN_IN;
    }

}

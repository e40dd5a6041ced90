// Stand-in for TapTap login (com.taptap.sdk.LoginManager): the sign-in settings; pre-approval marks a
// sign-in that may go through the client's own phone authentication.
package com.taptap.sdk;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean preApproved;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isPreApproved() {
        return preApproved;
    }

    public void setPreApproved(boolean preApproved) {
        this.preApproved = preApproved;
    }
}

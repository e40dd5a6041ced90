// Stand-in for TapTap login (com.taptap.sdk.TapPhoneLoginManager): the hand-off between TapTap's web
// sign-in and the client's own phone authentication. The client registers a ClientLoginCallback2;
// while a sign-in asks it for a phone token, phoneLoginCallback2 is where the client continues
// (with a token or a switch of method) or cancels that sign-in.
package com.taptap.sdk;

public class TapPhoneLoginManager {
    private static final TapPhoneLoginManager INSTANCE = new TapPhoneLoginManager();
    private ClientLoginCallback2 clientLoginCallback;
    private PhoneLoginCallback2 phoneLoginCallback2;

    public interface ClientLoginCallback2 {
        void onClientLogin(String[] permissions);
    }

    public interface PhoneLoginCallback2 {
        void continueWebLogin(String token, String switchType, String... permissions);

        void cancelLogin();
    }

    public static TapPhoneLoginManager getInstance() {
        return INSTANCE;
    }

    public void registerClientLoginCallback2(ClientLoginCallback2 callback) {
        this.clientLoginCallback = callback;
    }

    public void removeClientLoginCallback() {
        this.clientLoginCallback = null;
        this.phoneLoginCallback2 = null;
    }

    public PhoneLoginCallback2 getPhoneLoginCallback2() {
        return phoneLoginCallback2;
    }

    ClientLoginCallback2 getClientLoginCallback() {
        return clientLoginCallback;
    }

    void setPhoneLoginCallback2(PhoneLoginCallback2 callback) {
        this.phoneLoginCallback2 = callback;
    }
}

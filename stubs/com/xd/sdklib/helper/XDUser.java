// Stand-in for XD's older game SDK user (com.xd.sdklib.helper.XDUser), which is not served: the
// signed-in player, guest or not.
package com.xd.sdklib.helper;

public class XDUser {
    private static XDUser current;
    private final String id;
    private final String loginType;
    private final boolean guest;

    public XDUser(String id, String loginType, boolean guest) {
        this.id = id;
        this.loginType = loginType;
        this.guest = guest;
    }

    public static XDUser getUser() {
        return current;
    }

    public static void login(XDUser user) {
        current = user;
    }

    public static void logout() {
        current = null;
    }

    public String getId() {
        return id;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isGuester() {
        return guest;
    }
}

// Stand-in for the XD ads sub-package SDK's action names (see XDADs).
package com.xd.ads.subpkg.constant;

public final class XDADsActionType {
    public static final String REGISTER = "register";
    public static final String LOGIN = "login";
    public static final String PURCHASE = "purchase";
    public static final String USER_UNIQUE_ID = "user_unique_id";

    private XDADsActionType() {
    }
}

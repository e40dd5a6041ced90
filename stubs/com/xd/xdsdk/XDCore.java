// Stand-in for XD's older game SDK core (com.xd.xdsdk.XDCore), which is not served: it holds the
// WeChat app id (setting xdsdk.wx.app.id) and signs the player in with a WeChat auth code, making
// the signed-in user from that code as a sign-in service would.
package com.xd.xdsdk;

import com.xd.sdklib.helper.XDUser;

public class XDCore {
    private static XDCore instance;

    public static XDCore getInstance() {
        if (instance == null) {
            instance = new XDCore();
        }
        return instance;
    }

    public static String getWXAppId() {
        return System.getProperty("xdsdk.wx.app.id", "");
    }

    /** Signs in with the code WeChat returned; type tells where the code came from ("app"). */
    public void wxLogin(String code, String type) {
        XDUser.login(new XDUser("wx_" + code, type, false));
        XDPlatform.dismissProgressBar();
    }
}

// Stand-in for XD's older game SDK platform state (com.xd.xdsdk.XDPlatform), which is not served:
// whether a player is signed in, whether a third-party sign-in page is open, and the SDK's progress
// bar that a finished or cancelled sign-in dismisses.
package com.xd.xdsdk;

import com.xd.sdklib.helper.XDUser;

public class XDPlatform {
    public static boolean isIn3rdActivity = false;
    public static boolean progressBarShown = false;

    public static boolean isLoggedIn() {
        return XDUser.getUser() != null;
    }

    public static void dismissProgressBar() {
        progressBarShown = false;
    }
}

// Stand-in for TapTap's sign-in user (com.tapsdk.bootstrap.account.TDSUser): the cloud user of a
// TapTap sign-in; see LCUser.
package com.tapsdk.bootstrap.account;

import com.tapsdk.lc.LCUser;

public class TDSUser extends LCUser {
    public static TDSUser getCurrentUser() {
        return currentUser instanceof TDSUser ? (TDSUser) currentUser : null;
    }
}

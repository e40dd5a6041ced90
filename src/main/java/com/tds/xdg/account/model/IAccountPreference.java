/*
 * Local storage contract for the signed-in account's access token and user, each saved and loaded
 * as a whole object.
 */
package com.tds.xdg.account.model;

import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;

public interface IAccountPreference {

    void clearToken();

    void saveAccessToken(TDSAccessToken accessToken);

    TDSAccessToken getAccessToken();

    void saveTDSUser(TDSGlobalUser user);

    TDSGlobalUser getTDSUser();

}

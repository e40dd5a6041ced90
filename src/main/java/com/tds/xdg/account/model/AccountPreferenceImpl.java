/*
 * Persists the access token and the user as Gson JSON strings under two keys of one named SP
 * store, and rebuilds them with Gson on read. clearToken clears the whole store, so it removes the
 * saved user as well as the token.
 */
package com.tds.xdg.account.model;

import com.google.gson.Gson;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.utils.SP;

public class AccountPreferenceImpl implements IAccountPreference{

    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";
    /**
     * Resolved once per instance and shared by every method.
     */
    private SP mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_USER = "TDS_USER";


    @Override
    public void clearToken() {
        mAccountPreference.clear();
    }

    @Override
    public void saveAccessToken(TDSAccessToken accessToken) {
        String content = new Gson().toJson(accessToken);
        mAccountPreference.putString(ACCESS_TOKEN,content);
    }

    @Override
    public TDSAccessToken getAccessToken() {
        // With no saved value the lookup gives null, and Gson's fromJson returns null for a null
        // string, so the getter returns null instead of throwing; getTDSUser behaves the same.
        String content =  mAccountPreference.getString(ACCESS_TOKEN,null);
        return new Gson().fromJson(content,TDSAccessToken.class);
    }

    @Override
    public void saveTDSUser(TDSGlobalUser user) {
        String content = new Gson().toJson(user);
        mAccountPreference.putString(TDS_USER,content);
    }

    @Override
    public TDSGlobalUser getTDSUser() {
        String content =  mAccountPreference.getString(TDS_USER,null);
        return new Gson().fromJson(content,TDSGlobalUser.class);
    }


}

/*
 * Gson target for the user profile. loginType and accessToken also have setters so the client can
 * overwrite what the server sent; TDSGlobalCore sets the login type after a provider sign-in.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user profile from the SDK server, with the token and login type the client attaches.
 */
public class TDSGlobalUser {

    /**
     * The id is sent as user_id on the report page, and its decimal text is the key for the
     * per-user push setting.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("sub")
    private String sub;

    @SerializedName("name")
    private String name;

    @SerializedName("login_type")
    private int loginType;

    /**
     * Names of the providers bound to this user, e.g. "Google".
     */
    @SerializedName("bound_accounts")
    private List<String> boundAccounts;

    /**
     * Null unless the server's answer includes it or setAccessToken attaches one.
     */
    @SerializedName("access_token")
    private TDSAccessToken accessToken;

    public long getId() {
        return id;
    }

    public String getSub() {
        return sub;
    }

    public String getName() {
        return name;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public TDSAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(TDSAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}

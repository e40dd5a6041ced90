/*
 * Gson maps the server's "userId" key onto id, and the other fields use their own names. The login
 * type and its entry name can be set apart from the rest. The token is nested in the user, so
 * serializing the user carries the token with it.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in player: the SDK's user id, name, how they signed in and the accounts bound to it.
 */
public class XDGUser implements Serializable {
    @SerializedName("userId")
    private String id;
    private String name;
    private String nickName;
    private String avatar;
    /**
     * A numeric type code; BridgeUtil sends the entry name instead.
     */
    private int loginType;
    private String loginTypeEntryName;
    /**
     * The getter returns this same list, not a copy.
     */
    private List<String> boundAccounts;
    private XDAccessToken accessToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginTypeEntryName() {
        return loginTypeEntryName;
    }

    public void setLoginTypeEntryName(String loginTypeEntryName) {
        this.loginTypeEntryName = loginTypeEntryName;
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}

/*
 * A plain holder with public fields, which TXWYSDK copies one by one into JSON for Unity.
 */
package com.soldevel.passport.sdk;

/**
 * The signed-in passport account as the game sees it.
 */
public class SDKTxwyPassportInfo {
    public String sid;
    public int uid;
    public String uname;
    public boolean isGuest;
    public boolean isBindPhoneNum;
    public String platform_uid;
}

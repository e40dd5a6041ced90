/*
 * Line access token, user id and channel id handed to the Line sign-in and bind calls, under line_
 * Gson keys. The data source casts any token that reports LINE_SIGN_IN to this class, so no other
 * Token class may report that code.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class LineToken implements Token {
    @SerializedName("line_access_token")
    private String token;

    @SerializedName("line_user_id")
    private String lineUserId;

    @SerializedName("line_channel_id")
    private String lineChannelId;

    /**
     * Three String parameters in the order token, user id, channel id; swapping them still
     * compiles.
     */
    public LineToken(String token, String lineUserId, String lineChannelId) {
        this.token = token;
        this.lineUserId = lineUserId;
        this.lineChannelId = lineChannelId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LineToken{" +
                "token='" + token + '\'' +
                ", lineUserId='" + lineUserId + '\'' +
                ", lineChannelId='" + lineChannelId + '\'' +
                '}';
    }

    @Override
    public int getSignInType() {
        return LoginEntry.LINE_SIGN_IN;
    }
}

/*
 * Holds three settings that Gson fills from the upper-case JSON keys named in each annotation.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class GoogleConfig {

    @SerializedName("API_KEY")
    public String apiKey;

    @SerializedName("GOOGLE_APP_ID")
    public String googleAppId;

    /**
     * Stays false when the JSON lacks this key.
     */
    @SerializedName("IS_SIGNIN_ENABLED")
    public boolean isSignInEnabled;

}

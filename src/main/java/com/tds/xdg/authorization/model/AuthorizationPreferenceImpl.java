/*
 * Keeps sign-in tokens as Gson JSON in one preference file. Saving records the sign type as
 * current and stores the token under both a per-type key and a shared current-value key.
 * getThirdToken maps the current type to its token class: 1 TapTap, 3 Google, 4 Facebook, 5 Line,
 * 6 Twitter, 7 Guest.
 */
package com.tds.xdg.authorization.model;

import com.google.gson.Gson;
import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.entity.GuestToken;
import com.tds.xdg.architecture.entity.LineToken;
import com.tds.xdg.architecture.entity.TapTapToken;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.entity.TwitterToken;
import com.tds.xdg.architecture.utils.SP;

public class AuthorizationPreferenceImpl implements IAuthorizationPreference {
    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";
    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";
    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";

    protected SP mAuthorizationPreference;

    {
        mAuthorizationPreference = SP.getSP(AUTHORIZATION_PREFERENCE);
    }

    protected String flatMapTypeToKey(int type) {
        // The key is the runtime class name plus the type. Google (3) gives
        // "AuthorizationPreferenceImpl3", so a subclass reads and writes under different keys.
        return getClass().getSimpleName() + type;
    }

    @Override
    public <T extends Token> void saveToken(int type, T t) {
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, type);
        // The same JSON is written twice, once as the current token and once under its type key,
        // just below.
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE, new Gson().toJson(t));
        mAuthorizationPreference.putString(flatMapTypeToKey(type), new Gson().toJson(t));
    }

    @Override
    public <T extends Token> T getToken(int type, Class<T> clz) {
        String json = mAuthorizationPreference.getString(flatMapTypeToKey(type), null);
        // A missing key gives a null JSON string, and Gson returns null for it.
        return new Gson().fromJson(json, clz);
    }

    @Override
    public Token getThirdToken() {
        // -1 means no sign-in has been saved yet, which falls through to null.
        int currentSignType = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE,-1);
        if(currentSignType == 3) {
            return getToken(currentSignType, GoogleToken.class);
        } else if(currentSignType == 4) {
            return getToken(currentSignType, FacebookToken.class);
        } else if(currentSignType == 1){
            return getToken(currentSignType, TapTapToken.class);
        } else if(currentSignType == 7) {
            return getToken(currentSignType, GuestToken.class);
        } else if(currentSignType == 6) {
            return getToken(currentSignType, TwitterToken.class);
        } else if(currentSignType == 5) {
            return getToken(currentSignType, LineToken.class);
        } else {
            return null;
        }
    }

    @Override
    public void clearToken(int type) {
        // Removes only the per-type entry; CURRENT_SIGN_TYPE and CURRENT_SIGN_TYPE_VALUE stay, so
        // getThirdToken then returns null.
        mAuthorizationPreference.remove(flatMapTypeToKey(type));
    }

    @Override
    public void clearCurrentThirdToken() {
        int currentSignType = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE,-1);
        // With no current type this removes the key for -1, which changes nothing.
        clearToken(currentSignType);
    }

    @Override
    public void clearToken() {
        // Wipes the whole preference file, including the current-type entries.
        mAuthorizationPreference.clear();
    }
}

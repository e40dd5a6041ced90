/*
 * Singleton entry point for sign-in. init stores the config, creates the token store and starts
 * the Facebook SDK once. The token methods delegate to that store, so init must run before any of
 * them.
 */
package com.tds.xdg.authorization;

import android.app.Activity;
import android.app.Fragment;

import com.facebook.FacebookSdk;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.authorization.model.AuthorizationPreferenceImpl;
import com.tds.xdg.authorization.model.IAuthorizationPreference;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference, IAuthorizationLanguage {
    /**
     * Single enum constant, so every caller shares the same config and token store.
     */
    INSTANCE;

    private ComponentConfig config;
    private IAuthorizationPreference mPreference;

    public void init(ComponentConfig config) {
        this.config = config;

        // Each init call replaces the store; tokens survive because the store reads from
        // persistent preferences.
        mPreference = new AuthorizationPreferenceImpl();

        // Skipped when the SDK is already initialised, so calling init again does not reset
        // Facebook with new settings.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(config.config().facebookClientId);
            FacebookSdk.sdkInitialize(config.context().getApplicationContext());
        }
    }


    public ComponentConfig getComponentConfig() {
        return config;
    }

    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }



    @Override
    public <T extends Token> void saveToken(int type, T t) {
        mPreference.saveToken(type, t);
    }

    @Override
    public <T extends Token> T getToken(int type, Class<T> clz) {
        return mPreference.getToken(type, clz);
    }

    @Override
    public Token getThirdToken() {
        return mPreference.getThirdToken();
    }

    @Override
    public void clearToken(int type) {
        mPreference.clearToken(type);
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.clearCurrentThirdToken();
    }

    @Override
    public void clearToken() {
        mPreference.clearToken();
    }

    @Override
    public void setLanguage(int language) {
        // Throws when called before init; otherwise it does nothing.
        if(config == null) {
            throw new IllegalArgumentException(
                    "AuthorizationComponent set language before init!");
        }
    }
}

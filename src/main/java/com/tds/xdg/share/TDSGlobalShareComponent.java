/*
 * Singleton entry point. init sets up the Facebook SDK once, and share returns a fresh ShareTask
 * for the given activity.
 */
package com.tds.xdg.share;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.tds.xdg.architecture.config.ComponentConfig;

public enum  TDSGlobalShareComponent {

    INSTANCE;

    public void init(ComponentConfig config) {
        // This guard means a repeated init neither reinitialises the SDK nor changes the
        // application id.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(config.config().facebookClientId);
            FacebookSdk.sdkInitialize(config.context().getApplicationContext());
        }
    }

    public ShareTask share(Activity activity){
        return new ShareTask(activity);
    }

}

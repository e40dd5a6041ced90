// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-core): holds the app id,
// client token and the flags the callers set; the id falls back to the manifest meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile boolean initialized;
    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile String clientToken;
    private static volatile boolean autoLogAppEvents;
    private static volatile boolean advertiserIdCollection;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationId == null) {
            try {
                ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                        applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(APPLICATION_ID_PROPERTY) != null) {
                    applicationId = String.valueOf(info.metaData.get(APPLICATION_ID_PROPERTY));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Empty in this stub; once sdkInitialize has run, nothing else is needed here before the
     * getters answer.
     */
    public static void fullyInitialize() {
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Gives null before sdkInitialize or setApplicationId in this stub, where the SDK's getter
     * throws if the SDK is not initialized.
     */
    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEvents;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollection = enabled;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIdCollection;
    }
}

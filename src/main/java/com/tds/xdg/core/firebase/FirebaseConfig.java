/*
 * Keeps per-user on/off flags for Firebase messages in the SP instance named "firebase_config". It
 * is reached through a singleton built lazily by the holder class.
 */
package com.tds.xdg.core.firebase;

import com.tds.xdg.architecture.utils.SP;

public class FirebaseConfig {

    private static final String FIREBASE_CONFIG = "firebase_config";
    SP mSp = SP.getSP(FIREBASE_CONFIG);

    private FirebaseConfig() {
    }

    private static class SingletonHolder {
        static FirebaseConfig INSTANCE = new FirebaseConfig();
    }

    public static FirebaseConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static final String FIREBASE_MESSAGE_ENABLED = "firebase_message_enabled";

    public void enableFirebaseMessage(String userId, boolean enable) {
        mSp.putBoolean(FIREBASE_MESSAGE_ENABLED + "_" + userId, enable);
    }

    public boolean isFirebaseMessageEnabled(String userId) {
        // the global flag serves as the default for users without their own setting
        boolean globalEnabled = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        // For example, userId "42" reads the key "firebase_message_enabled_42". If that key was
        // never set, the bare global key decides, and the result is false when neither exists.
        return mSp.getBoolean(FIREBASE_MESSAGE_ENABLED + "_" + userId, globalEnabled);
    }

}

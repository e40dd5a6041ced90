/*
 * Names each login provider in two ways: by display name and by an int code from 1 to 7. unBind
 * lowercases the names to build the provider string it sends. The Type annotation admits the seven
 * codes, and Entry also admits DEFAULT.
 */
package com.tds.xdg.architecture.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录入口
 */
public interface LoginEntry {

    String TAPTAP = "TapTap";
    String APPLE = "Apple";
    String GOOGLE = "Google";
    String FACEBOOK = "Facebook";
    String TWITTER = "Twitter";
    String LINE = "Line";
    String GUEST = "Guest";


    /**
     * The codes must stay distinct, because they are used as switch case labels and duplicate
     * labels fail to compile.
     */
    int TAPTAP_SIGN_IN = 0x0001;
    int APPLE_SIGN_IN = 0x0002;
    int GOOGLE_SIGN_IN = 0x0003;

    int FACEBOOK_SIGN_IN = 0x0004;

    int LINE_SIGN_IN = 0x0005;

    int TWITTER_SIGN_IN = 0x0006;

    int GUEST_SIGN_IN = 0x0007;

    /**
     * Source retention means these annotations are checked only by build tooling; nothing rejects
     * other ints at runtime.
     */
    @IntDef(flag = false, value = {
            TAPTAP_SIGN_IN,
            APPLE_SIGN_IN,
            GOOGLE_SIGN_IN,
            FACEBOOK_SIGN_IN,
            TWITTER_SIGN_IN,
            LINE_SIGN_IN,
            GUEST_SIGN_IN
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

    /**
     * Lies outside the sign-in codes, so in bind or unBind it reaches the default branch and
     * throws IllegalStateException.
     */
    int DEFAULT = 0;

    @IntDef(flag = false, value = {
            DEFAULT,
            TAPTAP_SIGN_IN,
            APPLE_SIGN_IN,
            GOOGLE_SIGN_IN,
            FACEBOOK_SIGN_IN,
            TWITTER_SIGN_IN,
            LINE_SIGN_IN,
            GUEST_SIGN_IN
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Entry {
    }

}

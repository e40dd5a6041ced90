/*
 * Codes that select the share channel. The IntDef annotation lets lint flag other int values
 * passed where a channel is expected.
 */
package com.tds.xdg.share;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * 分享种类
 */
public interface ShareFlavors {

    int FACEBOOK = 0x00;

    int LINE = 0x01;

    int TWITTER = 0x02;

    @IntDef({FACEBOOK, LINE, TWITTER})
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {

    }

}

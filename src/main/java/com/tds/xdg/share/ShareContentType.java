/*
 * Codes for the kind of content shared. They start at 1, so an unset builder type of 0 matches
 * none of them.
 */
package com.tds.xdg.share;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ShareContentType {

    int URI = 0x01;

    int PHOTO = 0x02;

    int URI_MESSAGE = 0x03;

    int URI_IMAGE = 0x04;

    @IntDef({URI, PHOTO, URI_MESSAGE, URI_IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {}
}

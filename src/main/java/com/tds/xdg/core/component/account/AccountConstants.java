/*
 * Names of the login entries and fixed layout numbers for the sign-in and alert dialogs, kept
 * together as interface constants.
 */
package com.tds.xdg.core.component.account;

public interface AccountConstants {

    String LOGIN_ENTRY_KEY = "LoginEntry";

    /**
     * Presenters compare entry names with these after lowercasing both sides, so case does not
     * matter there. APPLE_LOGIN is dropped from both the sign-in list and the bind list, and
     * GUEST_LOGIN from the bind list.
     */
    String FACEBOOK_LOGIN = "Facebook";
    String TWITTER_LOGIN  = "Twitter";
    String APPLE_LOGIN    = "Apple";
    String GOOGLE_LOGIN   = "Google";
    String LINE_LOGIN     = "Line";
    String TAPTAP_LOGIN   = "TapTap";
    String GUEST_LOGIN    = "Guest";
    String MORE           = "more";

    int LOGIN_PADDING       = 8;
    int LOGIN_VER_WIDTH     = 248;
    int LOGIN_VER_HEIGHT    = 40;

    int LOGIN_HOR_CIR       = 28;

    int LOGIN_DIALOG_LAND_WIDTH = 360;

    int LOGIN_DIALOG_PORT_HEIGHT = 260;

    int HOR_LOGIN_COUNT       = 5;
    int VER_LOGIN_COUNT       = 2;
    int SCALE                 = 3;
    int LOGIN_VER_MARGIN      = 16;
    int VER_LOGIN_MARGIN_TOP  = 50;

    int ALERT_DIALOG_WIDTH          = 300;
    int ALERT_DIALOG_HEIGHT         = 200;
    int ALERT_DIALOG_CONTENT_HEIGHT = 132;

    int LOGO_WIDTH  = 62;
    int LOGO_HEIGHT = 14;
}

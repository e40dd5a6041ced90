/*
 * Event-name constants; of these, TrackerManager uses only the purchase name, which it sends to
 * AppsFlyer and Adjust but skips for TapDB and Firebase.
 */
package com.tds.xdg.core.tracker;

public class XDGAppEventType {
    public static final String XDG_EVENT_ADJ_RATE = "TDSG_ADJ_RATE";
    public static final String XDG_EVENT_ADJ_COMPLETED_TUTORIAL = "TDSG_ADJ_COMPLETE_TUTORIAL";
    public static final String XDG_EVENT_ADJ_LEVEL_CHANGE = "TDSG_ADJ_LEVEL_";
    public static final String XDG_EVENT_ADJ_UNLOCK_ACHIEVEMENT = "TDSG_ADJ_UNLOCK_ACHIEVEMENT";
    public static final String XDG_EVENT_ADJ_CREATE_ROLE = "TDSG_ADJ_CREATE_ROLE";

    public static final String XDG_EVENT_ADJ_PURCHASE = "TDSG_ADJ_REVENUE";
}

/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" with 24-hour hours in the device's default
 * time zone.
 */
package com.tds.xdg.architecture.utils;

import android.text.format.DateFormat;

import java.util.Date;

public class TimeUtil {
    public static String getFullTime(long time) {
        try {
            CharSequence charSequence = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(time));
            return charSequence.toString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

}

/*
 * Holds the download, unzip and notification codes. Each code is 0x101 shifted left by a different
 * amount, so no two are equal; for example DOWNLOADPROGRESS is 0x101<<1 = 514.
 */
package com.zenlelix.Download;

/**
 * description: 声明一些常用的常量
 */

public class Constants {

    private static final int BASE = 0x101;
    public static final int DOWNLOADPROGRESS = BASE<<1;
    public static final int DOWNLOADCOMPLETE = BASE<<2;
    public static final int UNZIPPROGRESS = BASE<<8;
    public static final int UNZIPCOMPLETE = BASE<<9;
    public static final int DOWNLOADFAILURE = BASE<<4;
    public static final int UNZIPFAILURE = BASE<<10;
    public static final int DOWNLOADSTART = BASE<<6;
    public static final int UNZIPSTART = BASE<<11;
    public static final int DOWNLOADALLDONE = BASE<<7;
    // 默认重试3次
    public static final int MAXDOWNLOADRETRY = 3;
    public static final String KEY_INTENTFROMNTF = "INTENTFROMNTF";
    public static final int VALUE_INTENTFROMNTF = BASE<<5;

    public static final int NOTIFYDELTATIME_MILLIS = 100;
    public static final int DOWNLOADNOTIFYID = BASE<<3;

}

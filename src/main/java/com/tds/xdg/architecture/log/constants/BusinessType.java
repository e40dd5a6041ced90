/*
 * Holds string identifiers for three log business categories as public constants.
 */
package com.tds.xdg.architecture.log.constants;

public class BusinessType {
    public static final String COMMON_LOG = "common_log";
    public static final String ACHIEVEMENT_LOG = "achievement_log";
    public static final String CLOUD_STORAGE_LOG = "cloud_storage_log";
}

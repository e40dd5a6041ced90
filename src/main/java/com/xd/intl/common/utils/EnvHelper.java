/*
 * Holds process-wide static switches with plain setters and getters and no locking. Values are
 * whatever was last set, so they take effect only for code that reads them afterwards.
 */
package com.xd.intl.common.utils;

/**
 * The settings the game makes before init: debug logging, the target country or region, the
 * config file's name and whether the agreement screen may show.
 */
public final class EnvHelper {
    public static final String DEFAULT_CONFIG_FILE_NAME = "XDConfig.json";

    private static boolean logDebuggable;
    /**
     * Null until the game sets it.
     */
    private static String targetCountryOrRegion;
    /**
     * Starts at the default, so reading it before any update gives "XDConfig.json".
     */
    private static String configFileName = DEFAULT_CONFIG_FILE_NAME;
    /**
     * On by default; the agreement screen stays allowed unless the game turns it off.
     */
    private static boolean agreementUIEnable = true;

    private EnvHelper() {
    }

    public static boolean isLogDebuggable() {
        return logDebuggable;
    }

    public static void setLogDebuggable(boolean debuggable) {
        logDebuggable = debuggable;
    }

    public static String getTargetCountryOrRegion() {
        return targetCountryOrRegion;
    }

    public static void setTargetCountryOrRegion(String countryOrRegion) {
        targetCountryOrRegion = countryOrRegion;
    }

    public static String getConfigFileName() {
        return configFileName;
    }

    /**
     * An empty name keeps the default file.
     */
    public static void updateConfigFileName(String fileName) {
        // Null or "" restores the default, e.g. updateConfigFileName("") after "custom.json" gives
        // "XDConfig.json" again. Any other text is kept unchecked.
        configFileName = (fileName == null || fileName.isEmpty()) ? DEFAULT_CONFIG_FILE_NAME : fileName;
    }

    public static boolean isAgreementUIEnable() {
        return agreementUIEnable;
    }

    public static void setAgreementUIEnable(boolean enable) {
        agreementUIEnable = enable;
    }

    /**
     * Tied to the log flag: enabling debug logging also makes this report a non-release
     * environment.
     */
    public static boolean isReleaseEnv() {
        return !logDebuggable;
    }

    public static boolean isHideLogoutButton() {
        return false;
    }
}

/*
 * Names of the HTTP headers that LogHandler adds to every upload request.
 */
package com.tds.xdg.architecture.log.constants;

public class CommonHeader {
    public static final String X_LOG_API_VERSION = "x-log-apiversion";
    public static final String X_LOG_BODYRAWSIZE = "x-log-bodyrawsize";
}

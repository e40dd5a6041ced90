/*
 * Gathers the SDK's shared constants in nested holder classes: a JavaScript bridge snippet for web
 * views, numeric result and status codes, default and backup service hosts, query keys and header
 * names for HTTP requests, region codes and environment names. Nothing here holds state or logic,
 * and every value is a compile-time constant.
 */
package com.xd.intl.common.constants;

/**
 * 数据常量
 */
@SuppressWarnings("unused")
public class Constants {
    /**
     * SDK未初始化校验
     */
    public static final String UNINITIALIZED_MSG = "SDK has not been initialized yet. Please initialize it first.";
    /**
     * 平台编码
     */
    public static final String PLATFORM_ANDROID = "Android";

    /**
     * Holds the script text that a web view would run to define window._xd_jsbridge.invoke, which
     * passes its string to methodInvoke on the object registered under COMMON_JS_BRIDGE_NAME and
     * logs to the console if that call throws.
     */
    public static final class CommonJS {
        /**
         * 注入的 JS 脚本，用于 JS 调用 Android 代码的接口
         */
        public static final String COMMON_JS_BRIDGE_METHOD = "javascript:;(function (window) {\n" +
                "  window._xd_jsbridge = {\n" +
                "    invoke: function (urlString) {\n" +
                "      try {\n" +
                "             window." + CommonJS.COMMON_JS_BRIDGE_NAME + ".methodInvoke(urlString)" +
                "      } catch (error) {\n" +
                "        console.error('xd-jsbridge error::', error)\n" +
                "      }\n" +
                "    },\n" +
                "  };\n" +
                "  window._xd_jsbridge.env = {};\n" +
                "})(window);";
        /**
         * Both strings are compile-time constants, so the bridge script can reference this name
         * even though it is declared later. Renaming it changes the object name that the injected
         * script calls.
         */
        public static final String COMMON_JS_BRIDGE_NAME = "xd_android";

        private CommonJS() {
        }
    }

    /**
     * Failure codes, mostly in the 60000 range; COMMON_ERROR_CODE at 9999 is the exception.
     */
    public static final class RespCode {
        public static final int FAIL = 60001;
        public static final int UNINITIALIZED = 60002;
        public static final int CANCEL = 60010;
        public static final int COMMON_ERROR_CODE = 9999;
        public static final int INVALID_PARAMS = 60020;
        // 不支持的登录方式
        public static final int UNSUPPORTED_LOGIN_TYPE = 62001;
        // 当前服务暂无提供（Not Provided Service）
        public static final int UNAVAILABLE_SERVICE = 60030;
    }

    /**
     * Host addresses, with separate CN and global variants for login, web pay and logout, plus a
     * major and a backup gateway for each variant.
     */
    public static class API {
        public static final String CHECK_IP_BASE_URL = "https://ip.company.example";
        public static final String DEFAULT_LOGIN_URL = "https://login.platform-global.example";
        public static final String DEFAULT_WEB_PAY_URL_GLOBAL = "https://pay.platform-global.example";
        public static final String DEFAULT_WEB_PAY_URL_CN = "https://pay.platform-cn.example";
        public static final String DEFAULT_LOGOUT_URL_GLOBAL = "https://logout.platform-global.example";
        public static final String DEFAULT_LOGOUT_URL_CN = "https://logout.platform-cn.example";
        public static final String DEFAULT_LOGIN_URL_CN = "https://login.platform-cn.example";
        public static final String USER_DASHBOARD_URL = "https://accounts.platform-cn.example";
        public static final String DB_BASE_URL = "https://api.analytics.example";
        public static final String MAJOR_CN_BASE_URL = "https://gateway.platform-cn.example";
        public static final String MAJOR_GLOBAL_BASE_URL = "https://gateway.platform-global.example";
        public static final String BACKUP_CN_BASE_URL = "https://gateway2.platform-cn.example";
        public static final String BACKUP_GLOBAL_BASE_URL = "https://gateway2.platform-global.example";
        public static final String ACCOUNT_SLIDE_RISK_URL = "https://login.platform-cn.example/awsc";
    }

    /**
     * Keys for common request query parameters, grouped by app and SDK versions, device and locale
     * details, package identity and mobile network.
     */
    public static class HTTP_COMMON_QUERIES {
        public static final String HEAD_APP_VERSION_CODE = "appVerCode";
        public static final String HEAD_APP_VERSION_NAME = "appVer";
        public static final String HEAD_SDK_VERSION_CODE = "sdkVerCode";
        public static final String HEAD_TIME = "time";

        public static final String HEAD_CHANNEL = "chn";
        public static final String HEAD_DID = "did";
        public static final String HEAD_ORIGIN_DID = "origDid";
        public static final String HEAD_GOODADSID = "adid";
        public static final String HEAD_ANDROIDID = "anid";
        public static final String HEAD_SDK_VERSION = "sdkVer";
        public static final String HEAD_LOCATION = "loc";
        public static final String HEAD_PLATFORM = "pt";

        public static final String HEAD_MODEL = "mod";
        public static final String HEAD_BRAND = "brand";
        public static final String HEAD_CPU = "cpu";
        public static final String HEAD_MEMORY = "mem";
        public static final String HEAD_RESOLUTION = "res";
        public static final String HEAD_OS_VERSION = "os";
        public static final String HEAD_LANGUAGE = "lang";

        public static final String HEAD_PACKAGE_NAME = "pkgName";
        public static final String HEAD_PKG_SIGNATURE = "pkgSignature";
        public static final String HEAD_CLIENT_ID = "clientId";

        public static final String MOBILE_NETWORK_NAME = "mnn";
        public static final String MOBILE_MCC_MNC = "mccnc";
    }

    /**
     * Standard HTTP header names, kept apart from the query keys above.
     */
    public static class HTTP_COMMON_HEADERS {
        public static final String HEAD_AUTHORIZATION = "Authorization";
        public static final String HEAD_ACCEPT_LANGUAGE = "Accept-Language";
    }

    /**
     * Login error codes: 412 stands apart, while FAIL, CANCEL, NETWORK_OFFLINE and TOKEN_EXPIRED
     * run consecutively from 4098 to 4101.
     */
    public static class LoginErrorCode {
        public static final int NEED_PAYBACK = 412;

        public static final int FAIL = 4098;

        public static final int CANCEL = 4099;

        public static final int NETWORK_OFFLINE = 4100;

        public static final int TOKEN_EXPIRED = 4101;

    }

    /**
     * User status codes in hex groups: 0x01 to 0x03 for login results, 0x1001 and 0x1002 for bind
     * changes, 0x2001 for protocol agreement after logout, and 0x9001 and 0x9002 for logout and
     * deletion. 0x1002 equals 4098, the same number as LoginErrorCode.FAIL, so values from the two
     * classes cannot be told apart by number alone.
     */
    public static class USER_STATUS_RESULT {
        public static final int LOGIN_RESULT_SUCCESS_CODE = 0x01;
        public static final int LOGIN_RESULT_FAILED_CODE = 0x02;
        public static final int LOGIN_RESULT_CANCEL_CODE = 0x03;

        public static final int BIND_CHANGE_CODE = 0x1001;
        public static final int UNBIND_CHANGE_CODE = 0x1002;
        public static final int LOGOUT_CODE = 0x9001;//登出
        public static final int DELETE_CODE = 0x9002;//删除
        //登出后同意协议
        public static final int PROTOCOL_AGREED_AFTER_LOGOUT_CODE = 0x2001;
    }

    /**
     * Region identifiers stored as uppercase strings; US, JP and KR follow the two-letter ISO
     * country codes.
     */
    public static class REGION {
        // 中国
        public static final String ZH = "ZH";

        public static final String US = "US";
        public static final String JP = "JP";
        public static final String KR = "KR";

    }

    /**
     * Environment names as lowercase strings for the sandbox, cloud and local setups.
     */
    public static class Env{

        public static final String ENV_SANDBOX = "sandbox";
        public static final String ENV_CLOUD = "cloud";
        public static final String ENV_LOCAL = "local";

    }
}

/*
 * Groups the SDK's fixed values by use in static nested holder classes: action and result codes,
 * an error code, request parameter and header names, region and channel labels, base addresses and
 * intent extra keys. Nothing here is computed or mutable; callers compare against or send these
 * exact values.
 */
package com.tds.xdg.core.constants;

/**
 * function:
 *  存储静态常量
 */
public class Constants {

    public static class TDSCoreAction {
        public static final int SHARE = 5;
    }

    /**
     * The four codes are consecutive integers, each one above the last, with the prepare pair
     * before the order pair.
     */
    public static class TDSPaymentAction {
        //Payment 的Action起始值
        public static final int PAYMENT_PREPARE_START = 0x0200001;
        public static final int PAYMENT_PREPARE_END = 0x0200002;
        public static final int PAYMENT_ORDER_START = 0x0200003;

        public static final int PAYMENT_ORDER_END = 0x0200004;
    }

    /**
     * Its value coincides with an HTTP status number, so it must not be confused with a transport
     * status when matching codes.
     */
    public static class COMMON_BUSINESS_ERROR_CODE {
        /**
         * 用户余额不足码
         */
        public static final int OVERDRAFT = 412;

    }

    /**
     * The constant names carry a HEAD_ prefix, but the values are short lowercase keys such as
     * "sdk_ver" and "did". Changing a value changes the key everywhere the constant is used;
     * renaming a constant does not.
     */
    public static class HTTP_COMMON_QUERIES {

        public static final String HEAD_PKG_SIGNATURE = "pkg_signature";
        /**
         * SDK版本号
         */
        public static final String HEAD_SDK_VERSION = "sdk_ver";
        /**
         * APP版本号码
         */
        public static final String HEAD_APP_VERSION_NUM = "app_ver";
        /**
         * APP版本代码
         */
        public static final String HEAD_APP_VERSION_CODE = "app_ver_code";
        /**
         * 客户端时间
         */
        public static final String HEAD_TIME = "time";
        /**
         * 包名
         */
        public static final String HEAD_PACKAGE_NAME = "pkg_name";
        /**
         * 操作系统版本号
         */
        public static final String HEAD_OS_VERSION = "os";
        /**
         * 设备唯一UUID
         */
        public static final String HEAD_DID = "did";
        /**
         * 平台
         */
        public static final String HEAD_PLATFORM = "pt";
        /**
         * 分辨率
         */
        public static final String HEAD_RESOLUTION = "res";
        /**
         * 地理位置
         */
        public static final String HEAD_LOCATION = "loc";
        /**
         * 广告id
         */
        public static final String HEAD_GOODADSID = "adid";
        /**
         * 手机 Android ID
         */
        public static final String HEAD_ANDROIDID = "anid";
        /**
         * 手机型号
         */
        public static final String HEAD_MODEL = "mod";
        /**
         * 应用的 id
         */
        public static final String HEAD_CLIENT_ID = "client_id";

        /**
         * 渠道
         */
        public static final String HEAD_CHANNEL = "chn";
        /**
         * 语言
         */
        public static final String HEAD_LANGUAGE = "lang";
        /**
         * cpu型号
         */
        public static final String HEAD_CPU = "cpu";
        /**
         * 手机品牌
         */
        public static final String HEAD_BRAND = "brand";
        /**
         * 内存信息
         */
        public static final String HEAD_MEMORY = "mem";
    }

    /**
     * http headers相关常量统一管理
     */
    public static class HTTP_COMMON_HEADERS {
        /**
         * 授权
         */
        public static final String HEAD_AUTHUORATIONS = "Authorization";

    }

    /**
     * Login results use 1 to 3, bind changes use 0x001001 and 0x001002, and logout and deletion
     * use 0x9001 and 0x9002; all seven values are distinct.
     */
    public static class USER_STATUS_RESULT {
        /**
         * 登录成功
         */
        public static final int LOGIN_RESULT_SUCCESS_CODE = 1;
        /**
         * 登录失败
         */
        public static final int LOGIN_RESULT_FAILED_CODE = 2;
        /**
         * 登录取消
         */
        public static final int LOGIN_RESULT_CANCEL_CODE = 3;

        /**
         * 绑定信息发生变化
         */
        public static final int BIND_CHANGE_CODE = 0x001001;

        /**
         * 解绑信息发生变化
         */
        public static final int UNBIND_CHANGE_CODE = 0x001002;

        /**
         * 用户数据删除
         */
        public static final int DELETE_CODE = 0x9002;

        public static final int LOGOUT_CODE = 0x9001;
    }

    /**
     * Uppercase two-letter labels; the exact spelling is the value, so case matters to any
     * equality check.
     */
    public static class REGION {
        public static final String NA = "NA";
        public static final String ZH = "ZH";
        public static final String KR = "KR";
    }

    /**
     * Display-style strings, one containing a space, so a match must agree character for
     * character.
     */
    public static class Channel {
        public static final String CHANNEL_OFFICIAL = "Official";
        public static final String CHANNEL_GOOGLE_PLAY = "Google Play";
    }

    public static final String RETROFIT_NAME = "tds";

    /**
     * This host ends with a slash, unlike the API base addresses below, which end without one.
     */
    public static class TapDBDefaultConfig {
        public static final String DEFAULT_HOST = "https://e-sg.tapdb.net/";
    }

    /**
     * Three major hosts, two backup hosts and one test host, all bare https origins with no
     * trailing slash.
     */
    public static class API {
        public static final String MAJOR1_BASE_URL = "https://api-major1.example";
        public static final String TEST_BASE_URL = "https://api-test.example";


        public static final String MAJOR2_BASE_URL = "https://api-major2.example";
        public static final String BACKUP1_BASE_URL = "https://api-backup1.example";

        public static final String MAJOR3_BASE_URL = "https://api-major3.example";
        public static final String BACKUP2_BASE_URL = "https://api-backup2.example";

    }

    /**
     * Result codes are the consecutive values 0x97, 0x98 and 0x99; SHARE_ERROR_KEY is a string
     * key, not a code.
     */
    public static class TDSShareAction {
        public static final int SHARE_ERROR = 0x97;
        public static final int SHARE_SUCCESS = 0x98;
        public static final int SHARE_CANCEL = 0x99;
        public static final String SHARE_ERROR_KEY = "SHARE_ERROR";
    }

    /**
     * Lowercase keys with a tds_ prefix for user, config, error and payment result values.
     */
    public static class TDSCoreExtras {
        public static final String TDS_USER = "tds_user";
        public static final String TDS_CONFIG = "tds_config";
        public static final String TDS_XDG_ERROR = "tds_xdg_error";
        public static final String TDS_PAY_RESULT = "tds_pay_result";
    }
}

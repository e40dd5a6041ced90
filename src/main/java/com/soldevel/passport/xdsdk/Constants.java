/*
 * Holds the string keys under which the SDK stores and reads its values through the SP helper;
 * CometUtility, for example, reads PUBKEY, ADVERTISING_ID, LANGUAGE, LOGIN_UNAME and
 * LOGIN_PASSWORD. The fields are public static and not final, so reassigning one changes where
 * every later read and write goes. After a reassignment, values saved under the old string are no
 * longer found.
 */
package com.soldevel.passport.xdsdk;

public class Constants {
	public static String APPID = "APPID";
	public static String APPKEY = "APPKEY";
	public static String FACKBOOK_APP_ID = "FACKBOOK_APP_ID";

	public static String FUID = "FUID";
	public static String DEVICEID = "DEVICEID";
	public static String PASSPORT = "PASSPORT";
	public static String SID = "SID";
	public static String XD_UNAME = "XD_UNAME";
	public static String XD_UID = "XD_UID";

	/**
	 * CometUtility.verifyPassword treats a login as saved only when both this key and
	 * LOGIN_PASSWORD hold non-empty values.
	 */
	public static String LOGIN_UNAME = "LOGIN_UNAME";// 用户名称
	public static String LOGIN_PASSWORD = "LOGIN_PASSWORD";// 加密过的密码
	public static String LOGIN_PASSWORD_TEXT = "LOGIN_PASSWORD_TEXT";// 未加密的密码
	public static String XD_OPENID = "XD_OPENID";// 绑定账号关联的标记
	public static String INVITER_UID = "INVITER_UID";
	
	public static String GOOGLE_THIRDPAY = "GOOGLE_THIRDPAY";// 使用第三方支付中转
	public static String WEB_PAYMENT_LEVEL = "WEB_PAYMENT_LEVEL";// 使用第三方支付档次
	
	public static String NOTFIRST = "NOTFIRST"; // 不是第一次启动
	
	public static String IS_BINDPHONENUM = "IS_BINDPHONENUM";// 绑定手机号 0表示没有绑定，1表示已经绑定
	public static String USERNAME = "USERNAME";
	public static String EMAIL = "EMAIL";
	public static String GOOGLE_OPENID = "GOOGLE_OPENID";// 游客人标记
	public static String INTYPE = "INTYPE";// 游客人登录终端标记
	public static String UID = "UID";// 用户ID
	public static String THIRD_PAY = "THIRD_PAY";// 第三方支付结果
	public static String THIRD_PAY_LEVEL = "THIRD_PAY_LEVEL";// 第三方支付档次结果
	public static String TIMESTAMP = "TIMESTAMP";// 当前服务器时间戳
	
	public static String FACEBOOK_ID = "FACEBOOK_ID";// FaceBook 账号授权
	public static String FACEBOOK_TOKEN_FOR_BUSINESS = "FACEBOOK_TOKEN_FOR_BUSINESS";// FaceBook 业务登录
	public static String ASSCESS_TOKEN = "ASSCESS_TOKEN";// FaceBook 业务登录 token
	public static String FB_NAME = "FB_NAME";
	public static String FB_GENDER = "FB_GENDER";
	public static String FB_AGE = "FB_AGE";

	public static String UPDATE_CODE = "UPDATE_CODE";
	public static String UPDATE_URL = "UPDATE_URL";
	public static String UPDATE_MSG = "UPDATE_MSG";
	/**
	 * PUBKEY is the value returned by CometUtility.getIABPubkey; ADVERTISING_ID supplies the adid
	 * field that CometUtility.setPost appends, and is sent as "" when nothing is stored.
	 */
	public static String PUBKEY = "PUBKEY";
	public static String ADVERTISING_ID = "ADVERTISING_ID";
	/**
	 * Holds the short language code (tw, en, jp and so on) written by setLanguage and
	 * setDefaultLanguage. Once it is non-empty, setDefaultLanguage leaves it unchanged.
	 */
	public static String LANGUAGE = "LANGUAGE";
 
	
	public static String SERVER_ID = "SERVER_ID";
	public static String ROLE_LEVEL = "ROLE_LEVEL";
	public static String ROLE_TUTORIAL = "ROLE_TUTORIAL";
	public static String ROLE_ACHIEVEMENT = "ROLE_ACHIEVEMENT";
	public static String ROLE_CREATE = "ROLE_CREATE";
	public static String TERMS_AGREE = "TERMS_AGREE";
    public static String NOTIFY_AGREE = "NOTIFY_AGREE";
    public static String LOGIN_MSG = "LOGIN_MSG";

	public static String IS_GUEST_LOGIN = "IS_GUEST_LOGIN";
	public static String IS_ALERT_GUEST_LOGIN = "IS_ALERT_GUEST_LOGIN";
	public static String IS_GUEST_RECHARGE = "IS_GUEST_RECHARGE";
	public static String GUEST_RECHARGE_ALERT_TIME = "GUEST_RECHARGE_ALERT_TIME";

	public static String STORE_REVIEW = "STORE_REVIEW";

	public static String SHOW_REVIEW_DIALOG_HISTORY_TIME = "SHOW_REVIEW_DIALOG_HISTORY_TIME";

	public static String SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG = "SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG";

	public static String LAST_LOGIN_NAME = "LAST_LOGIN_NAME";// 最后登录的用户名称，不管是已经绑定或者未绑定

	public static String PUSH_CONTENT = "PUSH_CONTENT";//存储上次得推送的内容
	public static String PUSH_HISTORY = "PUSH_HISTORY";//存储推送的历史

	/**
	 * Up to this line every value equals its field name. From here on the values are lowercase
	 * snake_case strings that differ from the names; WEGAMES_PLATFORM_UID, for example, stores
	 * under platform_uid. Search by value when tracing data saved under these keys.
	 */
	public static String WEGAMES_PLATFORM_UID = "platform_uid";
	public static String WEGAMES_PLATFORM_USERNAME = "platform_uname";
	public static String WEGAMES_PLATFORM_PASSWORLD = "platform_password";
	public static String WEGAMES_PLATFORM_EXIST_THIS_GAME = "platform_exist_this_game";

    public static String GLINK_CAN_SHOW = "glink_can_show";

    public static String LOGIN_TYPE = "login_type";//0 正常状态  1 封号状态（只解封立马可用，否则无法游戏） 2 异常状态
    public static String CAN_REPAYMENT = "can_repayment";// 1|0, 1:封号或切换新账号时显示支付二维码,0:封号或切换新账号时不显示支付二维码

    public static String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";// 已经显示申请权限提示

}

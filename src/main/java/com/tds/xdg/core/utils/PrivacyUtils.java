/*
 * Tracks which terms, privacy and California policy URLs were last accepted, per app name and
 * TapTap app id. They live in an SP store whose name combines both. needPopPrivacyDialog compares
 * the current URLs with the stored ones, and claimPrivacy overwrites them. A dialog is therefore
 * requested until claimPrivacy has saved exactly these three URLs.
 */
package com.tds.xdg.core.utils;

import android.text.TextUtils;

import com.tds.xdg.architecture.utils.SP;

public class PrivacyUtils {

    private static final String PRIVACY_PREFERENCE = "privacy_preference";
    // 服务协议
    private static final String TERM_SERVICE_URL = "term_service_url";
    // 隐私协议
    private static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    // 加州协议
    private static final String CALIFORNIA_POLICY_URL = "california_policy_url";

    /**
     * 判断是否需要弹出隐私策略
     * false - 不需要  true - 需要
     */
    public static boolean needPopPrivacyDialog(long tapTapAppId, String appName, String termServiceUrl, String privacyPolicyUrl, String californiaPolicyUrl) {
        // An id of -1 or an empty app name turns the check off.
        if (tapTapAppId == -1 || TextUtils.isEmpty(appName)) {
            return false;
        } else {
            // For example, app name "Game" and id 42 give the store "privacy_preference_Game_42".
            // claimPrivacy builds the same name, so both calls need matching id and name.
            SP sp = SP.getSP(PRIVACY_PREFERENCE + '_' + appName + "_" + tapTapAppId);
            String localTermService = sp.getString(TERM_SERVICE_URL, "");
            String localPrivacyPolicy = sp.getString(PRIVACY_POLICY_URL, "");
            String localCaliforniaPolicy = sp.getString(CALIFORNIA_POLICY_URL, "");
            // Missing entries read as "", so before any claim any non-empty URL returns true; a
            // null argument also returns true.
            return !localTermService.equals(termServiceUrl) || !localPrivacyPolicy.equals(privacyPolicyUrl) || !localCaliforniaPolicy.equals(californiaPolicyUrl);
        }
    }

    /**
     * 记录隐私
     */
    public static void claimPrivacy(Long tapTapAppId, String appName, String termServiceUrl, String privacyPolicyUrl, String californiaPolicyUrl) {
        SP sp = SP.getSP(PRIVACY_PREFERENCE + '_' + appName + "_" + tapTapAppId);
        sp.putString(TERM_SERVICE_URL, termServiceUrl);
        sp.putString(PRIVACY_POLICY_URL, privacyPolicyUrl);
        sp.putString(CALIFORNIA_POLICY_URL, californiaPolicyUrl);
    }
}

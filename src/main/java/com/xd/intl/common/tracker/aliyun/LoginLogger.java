/*
 * Records each step of the SDK login flow as a cloud log event and ties the steps together with a
 * per-login session id. One shared instance builds a fresh property set for every call, stamped
 * with the "sdklogin" tag and the current session id, then adds the fields for that step and hands
 * the event to CloudLogHelper. loginStart is meant to open a flow: it creates the session id and
 * also reports phone-auth availability from a service registered elsewhere. Counters for code
 * sends, code verifications and code-input page views build up across a flow and are zeroed only
 * when loginSuccess or loginFailed closes it.
 */
package com.xd.intl.common.tracker.aliyun;


import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginLogger {

    /**
     * Volatile, so the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly constructed instance.
     */
    private volatile static LoginLogger INSTANCE = null;

    private final static String log_tag = "sdklogin";

    /**
     * Empty until loginStart runs, so events logged before it carry an empty session id. The value
     * is kept until the next loginStart, so logout and any later events reuse the id of the last
     * login.
     */
    private String event_session_id = "";

    private final List<CloudLogProperties> propertiesList = new ArrayList<>();

    /**
     * Advanced only by codeInputPage itself. The next two counters move only through
     * increaseCodeSendCount and increaseCodeVerifyCount, so callers must invoke those before the
     * matching codeSend or codeVerify event for the count to include the current attempt.
     */
    private int codeVerifyPageTimes = 0;
    private int codeSendTimes = 0;
    private int codeVerifyTimes = 0;

    private LoginLogger() {}

    public static LoginLogger getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized (LoginLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginLogger();
                }
            }
        }
        return INSTANCE;
    }

    public void loginStart() {
        // A new id is created for each flow, but the counters are not cleared here, so a flow left
        // without loginSuccess or loginFailed carries its counts into the next one.
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginStart call: " + event_session_id);
        }
        final CloudLogProperties properties = generateCloudLogProperties();
        // The phone-auth availability fields are added only to the start event.
        addAliPhoneAuthProperties(properties);
        logEvent("sdklogin_start", properties);
    }

    public void loginRiskSuccess(String channel) {
        final CloudLogProperties properties = generateCloudLogProperties();
        // Null becomes an empty string so the field is always present; most of the other methods
        // follow the same pattern for their string arguments.
        properties.set("event_reason", channel == null ? "" : channel);
        logEvent("sdklogin_risk_success", properties);
    }

    public void login2Authorize() {
        logEvent("sdklogin_to_authorize", generateCloudLogProperties());
    }

    public void taptapAuthorizeConfirmPage() {
        logEvent("sdklogin_to_taptap_merge_page", generateCloudLogProperties());
    }

    public void oneKeyLoginPage(String channel) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("enter_from", channel == null ? "" : channel);
        logEvent("sdklogin_to_mobile_default", properties);
    }

    public void continueTapTapWebLoginPage(String url, String platform) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("enter_from", url == null ? "" : url);
        properties.set("extras", platform == null ? "" : platform);
        logEvent("sdklogin_to_taptap_web", properties);
    }

    public void smsLoginPage(String channel, String isReSend) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("enter_from", channel == null ? "" : channel);
        properties.set("extras", isReSend == null ? "" : isReSend);
        logEvent("sdklogin_to_mobile_define", properties);
    }

    public void emailLoginPage() {
        logEvent("sdklogin_to_mail_define", generateCloudLogProperties());
    }

    public void phoneBtnClick(int which) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("button_click", which);
        logEvent("sdklogin_mobile_button_click", properties);
    }

    public void emailBtnClick(int which) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("button_click", which);
        logEvent("sdklogin_mail_button_click", properties);
    }

    public void captchaPage(String channel, int isReSend) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", channel == null ? "" : channel);
        // The int argument goes into event_times exactly as the caller passes it.
        properties.set("event_times", isReSend);
        logEvent("sdklogin_machine_verify_begin", properties);
    }

    public void captchaSuccess(String channel, int captchaTimes) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", channel == null ? "" : channel);
        properties.set("event_times", captchaTimes);
        logEvent("sdklogin_machine_verify_success", properties);
    }

    /**
     * Emits the same event name as codeSendSuccess but takes the count from the caller rather than
     * from codeSendTimes, so the two paths cannot be told apart by event name alone.
     */
    public void mobileOtpSendSuccess(int captchaTimes) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", captchaTimes);
        logEvent("sdklogin_mobile_code_send_success", properties);
    }

    public void mobileOtpSendFailed(int isReSend, String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", isReSend);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_mobile_code_send_fail", properties);
    }

    public void mobileOtpVerifySuccess(int captchaTimes) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", captchaTimes);
        logEvent("sdklogin_mobile_code_success", properties);
    }

    public void mobileOtpVerifyFailed(int captchaTimes, String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", captchaTimes);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_mobile_code_fail", properties);
    }

    public void emailOtpSendSuccess(int captchaTimes) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", captchaTimes);
        logEvent("sdklogin_mail_code_send_success", properties);
    }

    public void emailOtpSendFailed(int isReSend, String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", isReSend);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_mail_code_send_fail", properties);
    }

    public void emailOtpVerifySuccess(int captchaTimes) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", captchaTimes);
        logEvent("sdklogin_mail_code_success", properties);
    }

    public void emailOtpVerifyFailed(int captchaTimes, String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", captchaTimes);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_mail_code_fail", properties);
    }

    public void codeSendSuccess() {
        final CloudLogProperties properties = generateCloudLogProperties();
        // Reports only what increaseCodeSendCount has added: after two increments in a flow this
        // logs event_times 2, and with none it logs 0.
        properties.set("event_times", codeSendTimes);
        logEvent("sdklogin_mobile_code_send_success", properties);
    }

    public void codeSendFailed(String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", codeSendTimes);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_mobile_code_send_fail", properties);
    }

    public void codeInputPage() {
        final CloudLogProperties properties = generateCloudLogProperties();
        // Pre-increment, so the first view in a flow logs 1 and the second logs 2.
        properties.set("event_times", ++codeVerifyPageTimes);
        logEvent("sdklogin_mobile_code_input", properties);
    }

    public void codeVerifySuccess() {
        final CloudLogProperties properties = generateCloudLogProperties();
        // Like the send counter, this reflects only the calls to increaseCodeVerifyCount since the
        // last reset.
        properties.set("event_times", codeVerifyTimes);
        logEvent("sdklogin_mobile_code_success", properties);
    }

    public void codeVerifyFailed(String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_times", codeVerifyTimes);
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_mobile_code_fail", properties);
    }

    public void login2AuthorizeSuccess() {
        logEvent("sdklogin_authorize_success", generateCloudLogProperties());
    }

    public void login2AuthorizeFailed(String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_authorize_fail", properties);
    }

    public void loginPreLoginSuccess() {
        logEvent("sdklogin_pre_login_success", generateCloudLogProperties());
    }

    public void loginPreLoginFailed(String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_pre_login_fail", properties);
    }

    public void loginAntiAddictionStartup() {
        logEvent("sdklogin_personal_start", generateCloudLogProperties());
    }

    public void loginAntiAddictionResult(String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        // The message is set as given, without the empty-string substitution used by the other
        // methods.
        properties.set("get_res", message);
        logEvent("sdklogin_personal_res", properties);
    }

    public void loginExitAntiAddictionPopup(int index) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("button_click", index);
        logEvent("sdklogin_personal_popup_click", properties);
    }

    public void loginSuccess() {
        logEvent("sdklogin_success", generateCloudLogProperties());
        // Clears the counters so the next flow starts at zero; the session id stays until
        // loginStart replaces it.
        resetOnLoginProcessFinished();
    }

    public void loginFailed(String message) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", message == null ? "" : message);
        logEvent("sdklogin_fail", properties);
        resetOnLoginProcessFinished();
    }

    public void logout(String action) {
        final CloudLogProperties properties = generateCloudLogProperties();
        properties.set("event_reason", action == null ? "" : action);
        // Logout clears neither the counters nor the session id.
        logEvent("sdklogin_logout", properties);
    }

    public String getEventSessionId() {
        return event_session_id;
    }

    public void increaseCodeSendCount() {
        codeSendTimes++;
    }

    public void increaseCodeVerifyCount() {
        codeVerifyTimes++;
    }

    private void resetOnLoginProcessFinished() {
        // Leaves event_session_id untouched; only loginStart changes it.
        codeVerifyPageTimes = 0;
        codeSendTimes = 0;
        codeVerifyTimes = 0;
    }



    private void addEvent(String event, CloudLogProperties properties) {
        // The logid joins the session id, the event name and the current time in milliseconds with
        // no separators.
        properties.set("logid", event_session_id + event + System.currentTimeMillis());
        properties.set("name", event);
        propertiesList.add(properties);
    }

    private void logEvent(String event, CloudLogProperties properties) {
        // The session id goes to the helper as its own argument as well as inside the properties.
        CloudLogHelper.logEvent(event_session_id, event, properties);
    }

    private CloudLogProperties generateCloudLogProperties() {
        // A new instance for each event keeps the fields set for one event out of every other
        // event.
        final CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", log_tag);
        properties.set("event_session_id", event_session_id);
        return properties;
    }

    private void addAliPhoneAuthProperties(CloudLogProperties properties) {
        try {
            // The service is looked up by name on each call; an IscException thrown by the lookup
            // or by either call is caught below.
            final Service service = IscServiceManager.service("XDThirdLoginCN");
            // Each Boolean result is stored as the string "1" or "0".
            properties.set("get_res", ((Boolean) service.method("isEnvAvailable").call()) ? "1" : "0");
            properties.set("is_pre_num", ((Boolean) service.method("isHasPrefetchNumber").call()) ? "1" : "0");
        } catch (IscException ex) {
            // The start event is still logged after a failure. Fields set before the exception
            // stay in place: if only isHasPrefetchNumber fails, get_res is present and is_pre_num
            // is absent.
            XDLogger.w("addAliPhoneAuthProperties error: " + ex.getMessage());
        }
    }
}

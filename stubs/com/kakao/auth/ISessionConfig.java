// Stand-in for the Kakao SDK (com.kakao.auth.ISessionConfig): how the app wants sessions opened.
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    boolean isSecureMode();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}

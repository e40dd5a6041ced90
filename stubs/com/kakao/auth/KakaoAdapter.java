// Stand-in for the Kakao SDK (com.kakao.auth.KakaoAdapter): the app's configuration for the SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();

    public IPushConfig getPushConfig() {
        return null;
    }
}

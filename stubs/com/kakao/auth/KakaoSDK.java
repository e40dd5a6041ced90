// Stand-in for the Kakao SDK (com.kakao.auth.KakaoSDK): the current session is created for the
// application and session config of the app's adapter.
package com.kakao.auth;

public class KakaoSDK {
    public static void init(KakaoAdapter kakaoAdapter) {
        Session.initialize(kakaoAdapter.getApplicationConfig().getApplicationContext(), kakaoAdapter.getSessionConfig());
    }

}

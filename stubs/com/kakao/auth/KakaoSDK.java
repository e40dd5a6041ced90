// Stand-in for the Kakao SDK (com.kakao.auth.KakaoSDK): keeps the app's adapter; the current
// session is created for the adapter's application.
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
        Session.initialize(kakaoAdapter.getApplicationConfig().getApplicationContext(), kakaoAdapter.getSessionConfig());
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}

// Stand-in for the Kakao SDK (com.kakao.auth.IPushConfig).
package com.kakao.auth;

public interface IPushConfig {
    String getDeviceUUID();

    ApiResponseCallback<Integer> getTokenRegisterCallback();
}

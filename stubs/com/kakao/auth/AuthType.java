// Stand-in for the Kakao SDK (com.kakao.auth.AuthType): the ways a Kakao session can be opened.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_STORY, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL
}

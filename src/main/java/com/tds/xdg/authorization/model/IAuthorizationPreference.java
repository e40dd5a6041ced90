package com.tds.xdg.authorization.model;

import com.tds.xdg.architecture.entity.Token;

/**
 * Token storage keyed by sign type, plus a "current" token for the last saved type.
 */
public interface IAuthorizationPreference {
    <T extends Token> void saveToken(int type, T t);
    <T extends Token> T getToken(int type, Class<T> clz);
    Token getThirdToken();

    void clearToken(int type);
    void clearCurrentThirdToken();
    void clearToken();
}

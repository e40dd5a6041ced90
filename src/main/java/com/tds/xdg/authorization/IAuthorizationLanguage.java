package com.tds.xdg.authorization;

/**
 * Lets the UI language be set on a component.
 */
public interface IAuthorizationLanguage {

    /**
     * 设置语言
     * @param language 视图设置的语言
     */
    @Deprecated
    void setLanguage(int language);
}

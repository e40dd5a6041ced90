/*
 * Settings the login module reads from its host: the backend host, the Android context, the
 * language, the Twitter and Line credentials, the TDSConfig, a TapDB switch and a client report
 * opener.
 */
package com.tds.xdg.architecture.config;

import android.content.Context;

import com.tds.xdg.architecture.entity.TDSConfig;

/**
 * Description: 登录模块功能配置类
 *
 */
public interface ComponentConfig {

    String host();

    Context context();

    /**
     * 获取语言
     * @return 语言value
     */
    int lang();

    void openClientReport(String path);

    String twitterKeySecret();

    String twitterClientId();

    String lineChannelId();

    TDSConfig config();

    boolean enableTapDB();

}

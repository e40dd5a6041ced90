/*
 * Declares a Retrofit-style GET endpoint that fetches client configuration for a client_id and
 * emits it as an Observable of TDSConfig.
 */
package com.tds.xdg.core.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.Query;
import com.tds.xdg.architecture.entity.TDSConfig;

public interface TDSGlobalCoreService {

    /**
     * 获取客户端配置
     */
    @GET("/api/v1/client/config")
    Observable<TDSConfig> fetchTDSCoreConfig(@Query("client_id") String client_id);
}

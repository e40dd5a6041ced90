package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfigV2;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The SDK server's common endpoints.
 */
public interface CommonApi {
    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    @GET("/api/init/v1/agreement")
    Observable<AgreementConfigV2> fetchAgreementConfig();
}

/*
 * Declares the init-time config, agreement and device-preferences calls as Retrofit endpoints
 * returning RxJava Observables.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfigV2;

import com.xd.intl.common.data.model.DevicePreferencesConfig;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The SDK server's common endpoints.
 */
public interface CommonApi {
    /**
     * The leading slash makes each path resolve from the host root, dropping any path in the base
     * URL.
     */
    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    @GET("/api/init/v1/agreement")
    Observable<AgreementConfigV2> fetchAgreementConfig();

    /**
     * The answer is kept as a raw body, not parsed.
     */
    @POST("/api/init/v1/device/preferences")
    Observable<ResponseBody> updateDevicePreferences(@Body DevicePreferencesConfig config);
}

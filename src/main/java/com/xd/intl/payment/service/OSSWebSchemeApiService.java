/*
 * The leading slash makes Retrofit resolve the path from the host root, dropping any path in the
 * base URL.
 */
package com.xd.intl.payment.service;

import com.tds.xdg.pay.entities.WebSchemesConfig;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The static config listing the app schemes the web checkout may open (payment apps).
 */
public interface OSSWebSchemeApiService {

    @GET("/config/web_schemes.json")
    Observable<WebSchemesConfig> fetchOSSWebSchemesData();
}

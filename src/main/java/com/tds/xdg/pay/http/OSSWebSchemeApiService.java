/*
 * A service interface built with the retrofit2 GET annotation. The call requests the fixed config
 * path and emits the parsed WebSchemesConfig through an Observable.
 */
package com.tds.xdg.pay.http;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.GET;
import com.tds.xdg.pay.entities.WebSchemesConfig;

/**
 * The URL schemes a web pay page may hand to other apps, from the SDK's static config storage.
 */
public interface OSSWebSchemeApiService {

    @GET("/config/web_schemes.json")
    Observable<WebSchemesConfig> fetchOSSWebSchemesData();
}

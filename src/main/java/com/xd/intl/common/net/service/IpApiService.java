/*
 * One GET on the service root, returning its JSON unparsed as a Gson JsonObject.
 */
package com.xd.intl.common.net.service;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The IP service: where the request comes from.
 */
public interface IpApiService {
    @GET("/")
    Observable<JsonObject> fetchIpInfo();
}

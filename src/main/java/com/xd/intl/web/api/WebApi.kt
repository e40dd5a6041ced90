/*
 * Declares a Retrofit interface whose calls take a full URL per request plus caller-supplied
 * headers, and return each response body parsed as a Gson JsonObject inside an RxJava Single.
 */
package com.xd.intl.web.api

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface WebApi {
    @GET
    operator fun get(
        @Url url: String,
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Single<JsonObject>


    /**
     * The body is nullable, so a POST may be sent with no body at all.
     */
    @POST
    fun post(
        @Url url: String,
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @Body params: RequestBody?
    ): Single<JsonObject>
}

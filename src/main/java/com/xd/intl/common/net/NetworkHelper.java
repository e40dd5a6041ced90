/*
 * Builds the SDK's HTTP stack. getOkHttpClientBuilder gives an OkHttp builder with 15-second
 * timeouts and the given interceptors. buildRetrofit wraps a built client in a Retrofit instance
 * that parses JSON with the shared Gson and returns RxJava 2 types.
 */
package com.xd.intl.common.net;

import com.xd.intl.common.utils.GsonUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP clients and Retrofit instances of the SDK.
 */
public final class NetworkHelper {
    private static final int DEFAULT_TIME_OUT_SECONDS = 15;

    private NetworkHelper() {
    }

    public static OkHttpClient.Builder getOkHttpClientBuilder(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        // A null list adds none; interceptors are added, and so run, in list order.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // Returned unbuilt so callers can add more settings before build.
        return builder;
    }

    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient client) {
        // Retrofit rejects a base URL whose path does not end in "/", which is why getXDBaseUrl
        // appends one.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}

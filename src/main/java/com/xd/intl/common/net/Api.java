/*
 * Lazily creates and caches Retrofit service proxies for the SDK's backends, keeping one Retrofit
 * per base URL in retrofitMap. The singleton constructor initialises HostManager first, so base
 * URLs can be resolved on later calls. getXDBizService gives business endpoints a client with
 * host, timeout, common-query and server-time interceptors. The two getService overloads build
 * plain clients, one of them optionally applying a single timeout to connect, read and write. The
 * three typed getters keep their proxy in a field after the first call.
 */
package com.xd.intl.common.net;

import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.intl.common.net.interceptors.ServerTimeInterceptor;
import com.xd.intl.common.net.service.CommonApi;
import com.xd.intl.common.net.service.DBApiService;
import com.xd.intl.common.net.service.IpApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * description: 管理的单例类
 */

public final class Api {

    /**
     * Seconds used for the connect, read and write timeouts of the IP lookup client.
     */
    public static final int DEFINE_TIME_OUT_3_SECONDS = 3;

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile Api sInstance;

    private CommonApi mCommonApiService;

    private DBApiService mDBApiService;

    private IpApiService mIpApiService;

    /**
     * Keyed by base URL. Whichever method first builds a Retrofit for a URL fixes its client, so a
     * later call with the same URL but other interceptors or timeouts reuses the first one.
     */
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    private Api() {
        // Host setup runs here so that any getter that asks HostManager for a base URL finds it
        // ready.
        HostManager.getInstance().init();
    }

    public static Api getInstance() {
        if (sInstance == null) {
            // Double-checked locking: the outer check skips the lock once the instance is set, and
            // this inner check stops two threads that both saw null from creating two instances.
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }

        }
        return sInstance;
    }

    /**
     * get common biz service api
     *
     * @return CommonApi
     */
    public CommonApi getCommonApiService() {
        // Created on first use and kept, so the business base URL read on that first call stays
        // with this proxy.
        if (mCommonApiService == null) {
            mCommonApiService = getXDBizService(CommonApi.class);
        }
        return mCommonApiService;
    }

    /**
     * get Ip api
     *
     * @return IpApiService
     */
    public IpApiService getIpApiService() {
        if (mIpApiService == null) {
            // Passes three seconds, so connect, read and write each time out after 3 s on this
            // client.
            mIpApiService = getService("https://ip.sample-host.example", IpApiService.class, DEFINE_TIME_OUT_3_SECONDS);
        }
        return mIpApiService;
    }

    /**
     * get DBApi api
     *
     * @return DBApiService
     */
    public DBApiService getDBApiService() {
        if (mDBApiService == null) {
            // The fixed base URL goes through HostManager.getReplacedHost first, and the replaced
            // value is what gets cached as the key.
            mDBApiService = getService(HostManager.getReplacedHost("https://api.tapdb.net"), DBApiService.class);
        }
        return mDBApiService;
    }

    /**
     * 创建特定的biz层api
     * 如: 获取 xdcommon 的 Api接口
     * for example: CommonApi
     * 会加一些公共查询参数
     * 包括: 渠道号,app version,did within xd platform 等
     *
     * @param clazz biz service class to create
     * @param <T>   biz service class
     * @return biz service
     */
    public <T> T getXDBizService(Class<T> clazz) {
        // The base URL is read from HostManager on every call and doubles as the cache key, so
        // each distinct business host gets its own Retrofit.
        String url = getXDBizBaseUrl();
        Retrofit retrofit = retrofitMap.get(url);
        if (retrofit == null) {
            List<Interceptor> interceptors = new ArrayList<>();

            // Interceptors are handed to the client builder in this list order; reordering changes
            // which one sees the request first.
            interceptors.add(new ChangeHostInterceptor());
            interceptors.add(new DynamicTimeoutInterceptor());
            //参数拼接拦截器
            interceptors.add(new CommonQueriesRewriteInterceptor());
            //服务器时间矫正拦截器
            interceptors.add(new ServerTimeInterceptor());

            retrofit = NetworkHelper.buildRetrofit(url,
                    NetworkHelper.getOkHttpClientBuilder(interceptors)
                            .build()
            );
            retrofitMap.put(url, retrofit);
        }
        // Only the Retrofit is cached here; create builds a new proxy on each call.
        return retrofit.create(clazz);
    }

    /**
     * get service
     *
     * @param baseUrl baseUrl for retrofit
     * @param service Api service class
     * @param <T>     Api
     * @return api service
     */
    public <T> T getService(String baseUrl, Class<T> service) {

        // No interceptors and no timeout override, so this client uses whatever
        // getOkHttpClientBuilder(null) sets up.
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = NetworkHelper.buildRetrofit(baseUrl,
                    NetworkHelper.getOkHttpClientBuilder(null)
                            .build());
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }

    public <T> T getService(String url, Class<T> clazz, int defaultSecondsTimeOut) {
        Retrofit retrofit = retrofitMap.get(url);
        if (retrofit == null) {
            OkHttpClient.Builder builder = NetworkHelper.getOkHttpClientBuilder(null);
            // Zero or negative keeps the builder's own timeouts, e.g. getService(url, c, 0) builds
            // the same client as the two-argument overload.
            if (defaultSecondsTimeOut > 0) {
                //连接超时, 写超时 及读超时均使用该秒数
                builder.connectTimeout(defaultSecondsTimeOut, TimeUnit.SECONDS)
                        .readTimeout(defaultSecondsTimeOut, TimeUnit.SECONDS)
                        .writeTimeout(defaultSecondsTimeOut, TimeUnit.SECONDS);
            }
            retrofit = NetworkHelper.buildRetrofit(url, builder.build());
            retrofitMap.put(url, retrofit);
        }
        return retrofit.create(clazz);
    }

    /**
     * 获取后台Host
     *
     * @return String
     */
    private String getXDBizBaseUrl() {
        return HostManager.getInstance().getXDBaseUrl();
    }
}

/*
 * Holds the common device and app parameters and uses them to decorate request URLs and to sign
 * requests. initAfterAgreementAgreed builds the ArgumentsLoader once. Until then
 * getArgumentsLoader returns null, and buildNewRequestUrl adds only the locale, SDK version, app,
 * client, country and region values. getRequestAuthorizationHeaderString signs the method, path
 * with query, host and port using the current access token's kid and MAC key. On parse or build
 * errors, both URL methods fall back to the URL they were given.
 */
package com.xd.intl.common.net;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.core.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.OldSdkGuestIDHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 公共参数管理
 */
public class CommonParameterManager {

    /**
     * Volatile for the same double-checked locking in getInstance.
     */
    private static volatile CommonParameterManager sInstance;

    /**
     * Null until initAfterAgreementAgreed runs. After that it is never replaced, so later changes
     * to channel, guest ID or device values are not reflected in it.
     */
    private ArgumentsLoader argumentsLoader;

    private CommonParameterManager() {

    }

    public static CommonParameterManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonParameterManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonParameterManager();
                }
            }
        }
        return sInstance;
    }

    public void initAfterAgreementAgreed() {
        // Repeated calls keep the first loader.
        if (argumentsLoader == null) {
            argumentsLoader = buildCommonParameter();
        }
    }

    /**
     * 获取公共参数, 未初始化时返回 null
     *
     * @return ArgumentsLoader
     */
    public ArgumentsLoader getArgumentsLoader() {
        if (argumentsLoader == null) {
            // Only warns; callers must handle the null return.
            XDLogger.w("argumentsLoader is null, please call initAfterAgreedAgreement() method first.");
        }
        return argumentsLoader;
    }

    /**
     * 构造带公共参数的新Url
     * 解析失败时返回原url
     *
     * @return new url string
     */
    public String buildNewRequestUrlString(final String url, final long timestamp) {
        try {
            // HttpUrl.parse returns null for strings that are not http or https URLs. That case,
            // and any exception, returns the input unchanged.
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                // A throwaway Request wraps the URL only so that buildNewRequestUrl can be reused;
                // its uri() gives the decorated string.
                return buildNewRequestUrl(new Request.Builder().url(httpUrl).build(), timestamp).uri().toString();
            }
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrlString error: " + e.getMessage());
        }
        return url;
    }

    /**
     * 获取x-signAuth 请求头.
     *
     * @param url        request url
     * @param httpMethod httpMethod
     * @return X-SignAuth 请求头, 无登录用户时为空串
     */
    public String getRequestAuthorizationHeaderString(final String url, String httpMethod, final long timestamp) {
        try {
            // Without a current token there is nothing to sign, and the method falls through to
            // the empty string.
            if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
                if (accessToken == null) {
                    return "";
                }
                HttpUrl httpUrl = HttpUrl.parse(url);
                if (httpUrl != null) {
                    Log.d("HttpEventListener", httpUrl.host() + "," + httpUrl.port());
                    // port() is the explicit port or the scheme default, e.g. 443 for an https URL
                    // with none given, so a port is always signed. requestPath includes the query,
                    // so only parameters already present on the URL passed in are covered by the
                    // signature.
                    return SignHelper.createToken(
                            httpMethod,
                            requestPath(httpUrl),
                            httpUrl.host(),
                            httpUrl.port(),
                            accessToken.getKid(),
                            accessToken.getMacKey(),
                            timestamp
                    );
                }
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught; it is logged and an empty header is
            // returned.
            XDLogger.e(e.getMessage());
        }
        return "";
    }


    /**
     * build new httpUrl
     *
     * @param request raw request
     * @return new HttpUrl
     */
    public HttpUrl buildNewRequestUrl(final Request request, final long timestamp) {
        try {
            final HttpUrl.Builder urlBuilder = request.url().newBuilder();

            ArgumentsLoader argumentsLoader = getArgumentsLoader();

            //拼接公共参数
            if (argumentsLoader != null) {
                // addQueryParameter appends, so a key already on the URL ends up there twice; the
                // set calls below replace instead.
                Map<String, String> map = argumentsLoader.convertToHeadMap(timestamp);
                for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                    urlBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }

            // LocaleList needs API 24, and entry 0 is the top preferred locale. Example: language
            // en and country US give "en_US"; a locale with no country gives "en_".
            Locale currentLocale = LocaleList.getDefault().get(0);
            //设置language
            String language = currentLocale.getLanguage() + "_" + currentLocale.getCountry();
            // setQueryParameter drops every earlier value of the same name, so the device lang
            // here overrides any lang that came from the common map.
            urlBuilder
                    //始终与设备保持一致
                    .setQueryParameter("lang", language)
                    //sdk language
                    .setQueryParameter("sdkLang", Res.INSTANCE.getLang())
                    .setQueryParameter("sdkVer", "6.28.2")
                    .setQueryParameter("sdkVerCode", String.valueOf(6028020));
            //设置appId, clientId
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();

            String appId = xdConfig.appId;
            // Blank appId, clientId and country values are skipped rather than sent empty.
            if (!TextUtils.isEmpty(appId)) {
                urlBuilder.setQueryParameter("appId", appId);
            }

            String clientId = xdConfig.clientId;
            if (!TextUtils.isEmpty(clientId)) {
                urlBuilder.setQueryParameter("clientId", clientId);
            }

            String targetCountryOrRegion = EnvHelper.getTargetCountryOrRegion();
            if (!TextUtils.isEmpty(targetCountryOrRegion)) {
                urlBuilder.setQueryParameter("countryCode", targetCountryOrRegion);
            }

            //处理region=cn情况
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                urlBuilder.setQueryParameter("region", "CN");
            }

            return urlBuilder
                    .build();
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrl error: " + e.getMessage());
        }
        // Reached only after an exception; returns the undecorated URL.
        return request.url();
    }

    /**
     * Keeps the percent-encoded forms. Example: path "/a%20b" with query "x=1&y=2" gives
     * "/a%20b?x=1&y=2", and the same path with no query gives just "/a%20b".
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();

        return query != null ? path + '?' + query : path;
    }

    /**
     * 构造公共参数
     *
     * @return ArgumentsLoader
     */
    private ArgumentsLoader buildCommonParameter() {
        // The channel comes from the ads helper first. If that is empty, it falls back to
        // tapDBConfig.channel in the SDK config, and it stays "" when any link in that chain is
        // null.
        String channel = ADsSdkHelper.getChannelName(LifeUtil.getApp());
        if (TextUtils.isEmpty(channel)) {
            //尝试从tapdb sdk 中获取一下
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            channel = "";
            if (xdConfig != null) {
                TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                if (tapSdkConfig != null) {
                    TapDBConfig tapDBConfig = tapSdkConfig.tapDBConfig;
                    if (tapDBConfig != null) {
                        channel = tapDBConfig.channel;
                    }
                }
            }
        }

        // did starts as the session guest ID. For a CN-type region it is replaced by the GUID
        // helper's UID, or, when that is empty, by a non-empty old-SDK guest ID. Outside CN, the
        // session guest ID is always used.
        String guestId = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        final boolean isRegionTypeCN = XDConfigManager.getInstance().isRegionTypeCN();

        if (isRegionTypeCN) {
            String uid;
            uid = GUIDHelper.INSTANCE.getUID();
            if (TextUtils.isEmpty(uid)) {
                //或许有老sdk 的逻辑, 尝试获取一下
                uid = OldSdkGuestIDHelper.getOldGuestID();
                if (!TextUtils.isEmpty(uid)) {
                    guestId = uid;
                }
            } else {
                guestId = uid;
            }
        }

        // Every value below is read once here and frozen in the loader. For example, origDid is
        // always the GUID UID, even when did holds a different ID.
        final ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();

        final Application app = LifeUtil.getApp();

        // getTimestamp returns the current time in milliseconds, but convertToHeadMap uses the
        // caller's timestamp instead. getGoogleAdsId is called each time the map is built, not
        // captured now.
        return builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
                    @Override
                    public long getTimestamp() {
                        return System.currentTimeMillis();
                    }

                    @Override
                    public String getGoogleAdsId() {
                        return GoogleAdsIdUtils.getGoogleAdsIdSync();
                    }
                })
                .channel(channel)
                .appVersionNum(DeviceUtils.getPackageVersionCode(LifeUtil.getApp()))
                .appVersionName(DeviceUtils.getPackageVersion(LifeUtil.getApp()))
                .location(DeviceUtils.getCountry(LifeUtil.getApp()))
                .did(guestId)
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(LifeUtil.getApp()))
                .resolution(DeviceUtils.getScreenResolution(LifeUtil.getApp()))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(LifeUtil.getApp().getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(LifeUtil.getApp()))
                //设置mnn 值
                .setMnn(DeviceUtils.getCarrier(app))
                //设置 mccnc 值
                .setMccNc(DeviceUtils.getMobileNetworkCode(app))
                .build();
    }
}

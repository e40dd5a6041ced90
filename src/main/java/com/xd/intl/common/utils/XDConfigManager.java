/*
 * Holds the process-wide SDK configuration and merges server settings into it. init takes a config
 * object or reads a JSON file from assets, then fetches the remote config on an IO thread. On the
 * main thread it merges that config, or a cached copy, before calling the listener. getXdConfig
 * also loads lazily from assets plus the cached server config when nothing is set, so readers such
 * as Res and getCountryOrRegion work before init. Each merge updates the shared XDConfig fields
 * and replaces the payment method list.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.PaymentMethodConfig;
import com.tds.xdg.architecture.utils.FileUtils;
import com.xd.intl.common.net.Api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XDConfigManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile XDConfigManager instance;

    private XDConfig xdConfig;

    /**
     * Final and handed out directly by getPaymentMethodConfigs, so callers see later merges as
     * they happen.
     */
    private final List<PaymentMethodConfig> paymentMethodConfigs = new ArrayList<>();

    private XDConfigManager() {
    }

    public static XDConfigManager getInstance() {
        if (instance == null) {
            synchronized (XDConfigManager.class) {
                if (instance == null) {
                    instance = new XDConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * configLoadedListener must be non-null, because both the success and failure paths call it
     * without a check. Passing a config skips the assets file entirely.
     */
    public void init(Context activity, XDConfig config, final IConfigLoadedListener configLoadedListener) {
        if (config != null) {
            this.xdConfig = config;
        } else {
            //读取SDK相关配置
            String gConfigStr = FileUtils.getJsonFromAssetsFile(activity, EnvHelper.getConfigFileName());
            xdConfig = GsonUtils.json2Obj(gConfigStr, XDConfig.class);
        }
        fetchServerConfig(configLoadedListener);
    }

    public XDConfig getXdConfig() {
        // Lazy path for callers that run before init. The cached server config is merged so the
        // values match the last saved response.
        if (xdConfig == null) {
            //读取SDK相关配置
            String gConfigStr = FileUtils.getJsonFromAssetsFile(LifeUtil.getApp(), EnvHelper.getConfigFileName());
            xdConfig = GsonUtils.json2Obj(gConfigStr, XDConfig.class);

            XDGServerConfig serverConfig = LocalCacheManager.getServerConfigCache();
            updateXDConfigByServerConfig(serverConfig);
        }
        return xdConfig;
    }

    public String getXDClientId() {
        return getXdConfig().clientId;
    }

    public RegionType getRegionType() {
        return getXdConfig().getRegionType();
    }

    public boolean isRegionTypeCN() {
        XDConfig xdConfig = getXdConfig();
        // A config that could not be loaded counts as CN here.
        return xdConfig == null || xdConfig.getRegionType() == RegionType.CN;
    }

    /**
     * Returns the live list, sorted by weight with the highest first. It stays empty until a merge
     * supplies payment configs.
     */
    public List<PaymentMethodConfig> getPaymentMethodConfigs() {
        return paymentMethodConfigs;
    }


    /**
     * appId, serverRegion, bind entries and feature flags are always overwritten, even with null.
     * URLs and the web whitelist are overwritten only when the remote value is non-empty.
     */
    private void updateXDConfigByServerConfig(XDGServerConfig serverConfig) {
        if (serverConfig != null) {
            TDSConfig remoteConfig = serverConfig.getConfigs();
            if (remoteConfig != null) {
                //合并SDK远程配置参数
                if (this.xdConfig != null) {
                    this.xdConfig.appId = remoteConfig.appId;
                    this.xdConfig.serverRegion  = remoteConfig.region;

                    if(!TextUtils.isEmpty(remoteConfig.reportUrl)){
                        this.xdConfig.reportUrl = remoteConfig.reportUrl;
                    }
                    if(!TextUtils.isEmpty(remoteConfig.logoutUrl)){
                        this.xdConfig.logoutUrl = remoteConfig.logoutUrl;
                    }
                    if(!TextUtils.isEmpty(remoteConfig.webPayUrl)){
                        this.xdConfig.webPayUrl = remoteConfig.webPayUrl;
                    }
                    this.xdConfig.bindEntryList = remoteConfig.bindEntryList;
                    this.xdConfig.bindEntriesConfig = remoteConfig.bindEntriesConfig;

                    this.xdConfig.enableTapPostAuth = remoteConfig.enableTapPostAuth;
                    this.xdConfig.enableDouYinCPS = remoteConfig.enableDouYinCPS;
                    this.xdConfig.enableDouYinCPSReport = remoteConfig.enableDouYinCPSReport;
                    if(remoteConfig.webWhiteList != null && !remoteConfig.webWhiteList.isEmpty()){
                        this.xdConfig.webWhiteList = remoteConfig.webWhiteList;
                    }
                }

                //合并远程支付渠道配置参数
                List<PaymentMethodConfig> paymentMethodConfigs = remoteConfig.paymentMethodConfigs;
                // A null remote list keeps the current payment configs, while an empty one clears
                // them.
                if(paymentMethodConfigs != null){
                    if(paymentMethodConfigs.size() > 1){
                        // Sorts in place by descending weight, so weights 1, 5, 3 become 5, 3, 1.
                        // The remote list object itself is reordered.
                        Collections.sort(paymentMethodConfigs, new Comparator<PaymentMethodConfig>() {
                            @Override
                            public int compare(PaymentMethodConfig o1, PaymentMethodConfig o2) {
                                return Integer.compare(o2.getWeight(), o1.getWeight());
                            }
                        });
                    }
                    this.paymentMethodConfigs.clear();
                    this.paymentMethodConfigs.addAll(paymentMethodConfigs);
                }
            }
        }

        //设置默认白名单
        if (this.xdConfig != null && this.xdConfig.webWhiteList == null) {
            // Runs even when serverConfig is null, and only when neither the asset file nor the
            // remote config supplied a whitelist.
            List<String> whiteList = new ArrayList<>(2);
            whiteList.add("xd.cn");
            whiteList.add("xd.com");
            this.xdConfig.webWhiteList = whiteList;
        }
    }

    /**
     * 获取国家或者地区，未配置时国内为CN，非国内为DF
     */
    public String getCountryOrRegion() {
        // Priority order: the environment's target region, then serverRegion from the config, then
        // "CN" or "DF" by region type.
        String serverRegion = EnvHelper.getTargetCountryOrRegion();
        if (TextUtils.isEmpty(serverRegion)) {
            // Goes through getXdConfig, so the config is loaded lazily if needed.
            serverRegion = getXdConfig().serverRegion;
        }
        if (TextUtils.isEmpty(serverRegion)) {
            if (isRegionTypeCN()) {
                serverRegion = "CN";
            } else {
                serverRegion = "DF";
            }
        }
        return serverRegion;
    }

    private void fetchServerConfig(IConfigLoadedListener configLoadedListener) {
        Api.getInstance().getCommonApiService().fetchTDSCoreConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGServerConfig>() {
                    @Override
                    public void onSuccess(XDGServerConfig serverConfig) {
                        // A null response skips both the merge and the cache write, but the
                        // listener is still called.
                        if (serverConfig != null) {
                            updateXDConfigByServerConfig(serverConfig);

                            // Saved after merging so the failure path and the lazy load in
                            // getXdConfig can reuse this response.
                            LocalCacheManager.saveServerConfig(serverConfig);
                        }
                        //加载完成回调
                        configLoadedListener.onConfigLoaded();
                    }

                    @Override
                    public void onFailure(int errCode, XDGError error) {
                        //网络失败，加载缓存的TDS Config
                        XDGServerConfig serverConfig = LocalCacheManager.getServerConfigCache();
                        updateXDConfigByServerConfig(serverConfig);
                        //加载完成回调
                        configLoadedListener.onConfigLoaded();
                    }
                }));
    }

    public interface IConfigLoadedListener {

        /**
         * 服务器配置加载完毕
         */
        void onConfigLoaded();
    }

}

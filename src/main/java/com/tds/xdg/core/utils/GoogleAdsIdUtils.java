/*
 * Resolves the device's Google advertising ID, preferring a value already saved in a named SP
 * store. If none is saved, the returned Observable queries Play services when it is subscribed. A
 * non-empty result is saved to the store and also kept in a static field, which getGoogleAdsIdSync
 * checks first. The sync method never queries Play services, so it returns an empty string until a
 * fetch has succeeded.
 */
package com.tds.xdg.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.architecture.utils.TDSLogger;

import java.io.IOException;

public class GoogleAdsIdUtils {
    private static final String GOOGLE_ADS_ID = "google_ads_id";
    private static final String GOOGLE_ADS_ID_PREFERENCE = "google_ads_id_preference";
    private static String googleAdsId = "";

    /**
     * 获取 Google Advertising Identifier
     * 返回空字符串代表获取失败
     */
    public static Observable<String> fetchGoogleAdsIdAsync(Context context) {
        final SP googleAdsIdSP = SP.getSP(GOOGLE_ADS_ID_PREFERENCE);
        if (googleAdsIdSP.contains(GOOGLE_ADS_ID)) {
            // This cached path emits without touching Play services and does not fill the static
            // field, so getGoogleAdsIdSync then reads the store instead.
            return Observable.just(googleAdsIdSP.getString(GOOGLE_ADS_ID, ""));
        }
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String adsId = "";
                try {
                    // The lookup runs synchronously on whichever thread subscribes.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                        adsId = adInfo.getId();
                    }
                } catch (final IOException | GooglePlayServicesNotAvailableException
                        | GooglePlayServicesRepairableException e) {
                    // The three caught failures are only logged; the subscriber still gets an
                    // empty string, not an error.
                    TDSLogger.e(e.getMessage());
                }
                // Empty IDs are not saved, so the next call queries Play services again.
                if (!TextUtils.isEmpty(adsId)) {
                    googleAdsIdSP.putString(GOOGLE_ADS_ID, adsId);
                    googleAdsId = adsId;
                }
                subscriber.onNext(adsId);
            }
        });
    }

    /**
     * 同步获取Google Advertising Identifier
     */
    public static String getGoogleAdsIdSync() {
        if (!TextUtils.isEmpty(googleAdsId)) {
            return googleAdsId;
        }
        final SP googleAdsIdSP = SP.getSP(GOOGLE_ADS_ID_PREFERENCE);
        if (googleAdsIdSP.contains(GOOGLE_ADS_ID)) {
            return googleAdsIdSP.getString(GOOGLE_ADS_ID, "");
        }
        return "";
    }
}

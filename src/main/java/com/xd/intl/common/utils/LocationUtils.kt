/*
 * Builds an XDGRegionInfo holding a country code, a tag naming its source and the default time
 * zone id. getLocalLocationParam prefers the SIM country, tagged "sim", and falls back to the
 * first system locale, tagged "locale". getLocalLocationParamWithoutDeviceInfo reads the locale
 * only.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.xd.intl.common.bean.XDGRegionInfo
import java.util.Locale
import java.util.TimeZone

object LocationUtils {
    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val info = XDGRegionInfo()

        val telephonyManager =
            context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
                    as? TelephonyManager

        // Holds the info object only when the SIM gave a non-empty code, so null here means the
        // locale fallback is needed.
        val countryCode = telephonyManager
            ?.simCountryIso
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                info.apply {
                    this.countryCode = it
                    locationInfoType = "sim"
                }
            }

        // The locale fallback runs only when a TelephonyManager exists; without one, no country
        // code is set.
        if (telephonyManager != null && countryCode == null) {
            val locale = try {
                // Reads the system-wide configuration rather than the app's; if this throws, the
                // JVM default locale is used instead.
                ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
            } catch (e: Exception) {
                Locale.getDefault()
            }
            locale?.country?.let {
                info.apply {
                    this.countryCode = it
                    locationInfoType = "locale"
                }
            }
        }
        // The time zone is set in every case, even when no country was found.
        info.timeZone = TimeZone.getDefault().id
        return info
    }

    /**
     * 获取本地化信息, 不包含设备信息
     */
    fun getLocalLocationParamWithoutDeviceInfo(context: Context): XDGRegionInfo {
        val info = XDGRegionInfo()

        val locale = try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        } catch (e: Exception) {
            Locale.getDefault()
        }
        locale?.country?.let {
            info.apply {
                this.countryCode = it
                locationInfoType = "locale"
            }
        }

        info.timeZone = TimeZone.getDefault().id
        return info
    }
}

/*
 * Wraps DYGBSDKHelper so that each call runs only when the XD config enables it. Any failure,
 * including the helper's classes being absent at runtime, is logged instead of thrown. The
 * expected order is onCreate with the application context, then init with an activity, and a
 * successful init reports game activation. Activation, onRegister and onLogin also need the report
 * flag. Activation is skipped once LocalCacheManager holds a saved timestamp, and it runs only
 * within an hour of the recorded launch time.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context

import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

import kotlin.LazyThreadSafetyMode

/**
 * CPS 经营归因的 Api 封装类
 */
class XDGBHelper private constructor() {

    companion object {
        /**
         * The single shared instance is created on first access under a lock.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDGBHelper()
        }
    }

    /**
     * 初始化 CPS SDK
     */
    fun onCreate(
        applicationContext: Context,
    ) {
        if (!checkEnable()) {
            return
        }
        try {
            DYGBSDKHelper.onCreate(applicationContext)
        } catch (e: NoClassDefFoundError) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${e.message}")
            }
        } catch (e: Throwable) {
            XDLogger.w("GBWrapper onCreate failed: ${e.message}")
        }
    }

    fun init(activity: Activity, channel: String?) {
        if (!checkEnable()) {
            return
        }
        try {
            DYGBSDKHelper.init(activity, channel, object : IInitResultCallback {
                override fun onResult(result: Result<Boolean>) {
                    // Activation is attempted only on success; a failed init reports nothing and
                    // is not retried here.
                    result.onSuccess {
                        XDLogger.i("GBWrapper init success")
                        onGameActive()
                    }
                    result.onFailure {
                        XDLogger.w("GBWrapper init failed: ${it.message}")
                    }
                }
            })
        } catch (e: NoClassDefFoundError) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("GBWrapper init NoClassDefFoundError: ${e.message}")
            }
        } catch (e: Throwable) {
            XDLogger.w("GBWrapper init failed: ${e.message}")
        }
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) {
            return
        }
        try {
            DYGBSDKHelper.setGameActivity(activity)
        } catch (e: NoClassDefFoundError) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${e.message}")
            }
        } catch (e: Throwable) {
            XDLogger.w("GBWrapper setGameActivity failed: ${e.message}")
        }
    }

    fun onRegister(xdId: String) {
        if (!checkEnable()) {
            return
        }
        // Register and login events need both the feature flag and the report flag.
        if (!checkReportEnable()) {
            return
        }
        try {
            DYGBSDKHelper.onRegister(xdId)
        } catch (e: NoClassDefFoundError) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${e.message}")
            }
        } catch (e: Throwable) {
            XDLogger.w("GBWrapper onRegister failed: ${e.message}")
        }
    }

    fun onLogin(xdId: String) {
        if (!checkEnable()) {
            return
        }
        if (!checkReportEnable()) {
            return
        }
        try {
            DYGBSDKHelper.onLogin(xdId)
        } catch (e: NoClassDefFoundError) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${e.message}")
            }
        } catch (e: Throwable) {
            XDLogger.w("GBWrapper onLogin failed: ${e.message}")
        }
    }

    private fun onGameActive() {
        if (!checkEnable()) {
            return
        }
        if (!checkReportEnable()) {
            return
        }
        if (!validateGameActiveReport()) {
            return
        }
        try {
            DYGBSDKHelper.onGameActive()
            // The timestamp is saved only after onGameActive returns normally, so a report that
            // throws leaves it unset and a later successful init can try again.
            LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
        } catch (e: NoClassDefFoundError) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${e.message}")
            }
        } catch (e: Throwable) {
            XDLogger.w("GBWrapper onGameActive failed: ${e.message}")
        }
    }

    private fun checkEnable(): Boolean {
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        // A missing config counts as disabled, and the message is logged on every gated call.
        val enable = xdConfig?.enableDouYinCPS == true
        if (!enable) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return enable
    }

    private fun checkReportEnable(): Boolean {
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        val enableReport = xdConfig?.enableDouYinCPSReport == true
        if (!enableReport) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return enableReport
    }

    private fun validateGameActiveReport(): Boolean {
        val localActiveTs = LocalCacheManager.getGameBusinessLastActiveTs()
        // Any saved timestamp means activation was already reported, so it is not sent again.
        if (localActiveTs > 0) {
            return false
        }
        // If the stored launch time cannot be converted, launchTs is 0 and the elapsed time equals
        // the current epoch millis, far above the limit, so the check fails.
        val launchTs = runCatching {
            LocalCacheManager.getGameLaunchTime().toLong()
        }.getOrElse { 0L }
        // The limit is 60*60*1000 = 3,600,000 ms; for example, an init success 600,000 ms after
        // launch passes and one at 4,000,000 ms does not.
        return System.currentTimeMillis() - launchTs < 60 * 60 * 1000 // 1h
    }
}

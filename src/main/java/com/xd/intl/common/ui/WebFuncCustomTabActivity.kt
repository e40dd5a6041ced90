/*
 * Opens the intent's URL in a Custom Tab and keeps this host activity only until the user comes
 * back from the tab. onCreate builds a CCTActivityHelper and passes its session to XDCustomTab. If
 * the tab cannot open, it falls back to a plain ACTION_VIEW intent and finishes. The
 * shouldCloseCustomTab flag, cleared in onCreate and flipped in onResume, decides when to finish.
 * onStop unbinds the service and onDestroy drops the callback.
 */
package com.xd.intl.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.xd.intl.common.cct.CCTActivityHelper
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.cct.XDCustomTab
import com.xd.intl.common.utils.XDLogger

class WebFuncCustomTabActivity : Activity(), CCTActivityHelper.IConnectionCallback {

    companion object {
        const val EXTRA_LAUNCH_URL = "extra_launch_url"

        @Suppress("unused")
        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, WebFuncCustomTabActivity::class.java).apply {
                putExtra(EXTRA_LAUNCH_URL, url)
            }
            activity.startActivity(intent)
        }
    }

    private var mCCTActivityHelper: CCTActivityHelper? = null

    /** Activity's launch URL. */
    private val launchUrl: String by lazy { intent.getStringExtra(EXTRA_LAUNCH_URL) ?: "" }

    /**
     * True means the next onResume should finish this activity; onCreate clears it after trying to
     * launch the tab.
     */
    private var shouldCloseCustomTab = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cctActivityHelper = CCTActivityHelper()
        cctActivityHelper.setConnectionCallback(this)
        this.mCCTActivityHelper = cctActivityHelper

        if (launchUrl.isEmpty()) {
            XDLogger.w("WebFuncCustomTabActivity launchUrl is empty, finish activity")
            finish()
            return
        }

        val openCustomTab = XDCustomTab(
            launchUrl, mCCTActivityHelper?.session
        ).openCustomTab(this, CustomTabUtils.getChromePackage())
        shouldCloseCustomTab = false
        if (!openCustomTab) {
            XDLogger.w("WebFuncCustomTabActivity could not open custom tab, finish activity")
            // Fallback to any app that handles the URL; a failure here, such as no matching app,
            // is only logged before finishing.
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl))
                startActivity(intent)
            }.onFailure {
                XDLogger.e("WebFuncCustomTabActivity openBrowser failed: ${it.message}")
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Trace: onCreate sets false, the first onResume sets it true without finishing, and the
        // onResume after the user closes the tab sees true and finishes.
        if (shouldCloseCustomTab) {
            finish()
        } else {
            shouldCloseCustomTab = true
        }
    }

    override fun onStop() {
        super.onStop()
        mCCTActivityHelper?.unbindCustomTabsService(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mCCTActivityHelper?.setConnectionCallback(null)
    }

    /**
     * Skips the hint when launchUrl is empty, and catches any exception from parsing or
     * mayLaunchUrl so a connection callback cannot crash the activity.
     */
    override fun onCustomTabsConnected() {
        // 使用Custom Tab预加载资源
        launchUrl.takeIf { it.isNotEmpty() }?.let { url ->
            runCatching {
                mCCTActivityHelper?.mayLaunchUrl(Uri.parse(url), null, null)
            }.onFailure {
                XDLogger.w("WebFuncCustomTabActivity mayLaunchUrl failed: ${it.message}")
            }
        }
    }

    override fun onCustomTabsDisconnected() {

    }
}

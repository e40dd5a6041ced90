/*
 * Shows a web-based captcha inside a dialog and reports the outcome to a listener. The page URL is
 * made from a region host plus scene, client, device and session parameters. Messages from the
 * page arrive as JSON on the delegate's subject and are dispatched by name on the main thread.
 * Success delivers Result.success with the page's data string, while back press, the close icon
 * and the page's unified close action all deliver a cancellation failure. The close icon starts
 * hidden, and a delayed fallback event shows it again unless the page decides first.
 */
package com.xd.intl.common.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class CaptchaDialogFragment : BaseDialogFragment() {
    companion object {
        const val TAG = "CaptchaDialogFragment"

        private const val URL_PATH = "captcha"

        private const val ACTION_LOADED = "action_loaded"
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess"
        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton"
        private const val CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK = "action_handleCloseButtonFallback"

        /**
         * Only the scene goes into arguments; the listener is a plain field, so an instance
         * recreated from arguments has a null listener and the ?. calls deliver nothing.
         */
        fun newInstance(captchaScene: String, onCaptchaResultListener: ICaptchaResultListener): CaptchaDialogFragment {
            val fragment = CaptchaDialogFragment()
            val bundle = Bundle()
            bundle.putString("captchaScene", captchaScene)
            fragment.arguments = bundle
            fragment.onCaptchaResultListener = onCaptchaResultListener
            return fragment
        }
    }

    interface ICaptchaResultListener {
        fun onCaptchaResult(captcha: Any?)
    }


    private var captchaScene: String? = null
    private var onCaptchaResultListener: ICaptchaResultListener? = null

    private var webView: TDSWebView? = null


    private var ivClose: ImageView? = null
    private var tvErrorTips: TextView? = null
    private var llErrorView: LinearLayout? = null

    private var handleCloseBtnDisposable: Disposable? = null

    private val disposable = CompositeDisposable()

    override fun getLayoutResId(): Int {
        return R.layout.dialog_captcha
    }

    override fun onDialogBackPressed() {
        // The listener gets a Kotlin Result typed as Any?, so it must cast it back; the failure
        // carries a CancellationException.
        onCaptchaResultListener?.onCaptchaResult(Result.failure<String>(CancellationException("User cancel the captcha dialog.")))
        super.onDialogBackPressed()
    }

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)
        ivClose = view.findViewById<ImageView?>(R.id.iv_close)?.apply {
            // Closing here is treated like back press, so the listener receives a cancellation
            // failure.
            setOnClickListener { onDialogBackPressed() }
        }

        // Tapping the error view shows loading and reloads the same URL; the view stays visible
        // until the page sends the loaded action.
        llErrorView = view.findViewById<LinearLayout?>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                TDSToastManager.instance().showLoading(activity)
                loadCaptcha()
            }
        }

        tvErrorTips =
            view.findViewById<TextView?>(R.id.tv_error_tips)?.apply { text = Res.getStringValue(activity, "tds_network_error_retry")  }

        webView?.let { webView ->
            webView.setBackgroundColor(0)
            jsDelegate.configure(webView, object : JsWebViewClientDelegate() {
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // On a load error the page is blanked, the retry view shown, and the loading
                    // toast from loadCaptcha dismissed.
                    view?.loadUrl("about:blank")
                    llErrorView?.visible()
                    TDSToastManager.instance().dismiss()
                }
            })
        }

        // Order: observe page messages, load the page, then hide the close icon with a 3000 ms
        // fallback that shows it again.
        addObserver()
        loadCaptcha()
        handleCloseButton(false, 3000L)
    }

    private fun addObserver() {
        disposable.add(
            jsDelegate.jsDataSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleJSCallbackData)
        )
    }

    private fun handleJSCallbackData(jsonObj: JSONObject?) {
        if (jsonObj == null) return

        // Names not matched below are ignored.
        when (jsonObj.optString("name")) {
            // The local fallback shares this branch; its data has isShow true, so it just shows
            // the icon. Missing isShow means show, and missing duration means 3000 ms.
            CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK, ACTION_HANDLE_CLOSE_BTN -> {
                jsonObj.optJSONObject("data")?.let { json ->
                    handleCloseButton(
                        json.optBoolean("isShow", true),
                        json.optLong("duration", 3000L)
                    )
                } ?: XDLogger.e("handle close button parse jsonStr error: data is null.")
            }

            ACTION_CAPTCHA_SUCCESS -> {
                // The data string, or empty when absent, is passed as the success value despite
                // the variable's name.
                val errorMsg = jsonObj.optString("data") ?: ""
                onCaptchaResultListener?.onCaptchaResult(Result.success(errorMsg))
                // Allowing state loss lets the dialog close even after the host has saved its
                // state.
                dismissAllowingStateLoss()
            }

            ACTION_LOADED -> {
                TDSToastManager.instance().dismiss()
                llErrorView?.gone()
            }
        }
    }

    private fun loadCaptcha() {
        // The scene is read from arguments once and cached, so retries reuse it.
        if (captchaScene == null) {
            captchaScene = arguments?.getString("captchaScene")
        }
        val uri = Uri.parse(getCaptchaHost()).buildUpon()
            .path(URL_PATH)
            .appendQueryParameter("scene", captchaScene ?: "")
            .appendQueryParameter("clientId", XDConfigManager.getInstance().getXDClientId())
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("eventSessionId", LoginLogger.getInstance().eventSessionId)
            .appendQueryParameter("deviceId", CurrentSessionDataManager.getInstance().getGuestUniqueID())
            .appendQueryParameter("os", "Android")
            .appendQueryParameter("appVersion", DeviceUtils.getPackageVersion(activity))
            .appendQueryParameter("language", Locale.getDefault().language)
            .appendQueryParameter("sdkLang", Res.INSTANCE.getLang())
            .appendQueryParameter("sdkVer", "6.28.2")
            .build()
        // This loading toast stays until the page reports loaded or a load error arrives.
        TDSToastManager.instance().showLoading(activity)
        val targetUrl = uri.toString()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadCaptchaView: targetUrl: $targetUrl")
        }

        webView?.loadUrl(targetUrl)
    }

    // When hidden, the close button is shown again after the given delay via the fallback event
    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        // Any pending fallback is cancelled first, so only the latest call's timer can fire;
        // hiding with 5000 and then showing cancels that timer.
        handleCloseBtnDisposable?.apply {
            dispose()
        }
        if (isShow) {
            ivClose?.visible()
        } else {
            ivClose?.gone()
            // After duration ms the fallback JSON goes through handleJSCallbackData, which calls
            // back here with isShow true.
            handleCloseBtnDisposable = handleCloseBtnFallbackObservable
                .delay(duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleJSCallbackData)
        }
    }

    /**
     * Built once; every delayed subscription re-emits this same JSON object.
     */
    private val handleCloseBtnFallbackObservable by lazy {
        Observable.just(JSONObject().apply {
            put("name", CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
            put("data", JSONObject().apply {
                put("isShow", true)
            })
        })
    }

    /**
     * The page's close action goes through the back-press path, so it also reports a cancellation
     * failure.
     */
    private val jsDelegate by lazy {
        object : WebViewConfigImpl() {
            override fun handleUnifiedCloseAction() {
                onDialogBackPressed()
            }
        }
    }

    private fun getCaptchaHost(): String {
        // The region picks the host, and the string returned by HostManager.getReplacedHost for it
        // is what gets used.
        var host = if (XDConfigManager.getInstance().isRegionTypeCN) "https://captcha-login.cn.example"
        else "https://captcha-login.intl.example"
        return HostManager.getReplacedHost(host)
    }

    override fun onDestroy() {
        // The web view is destroyed and cleared, then the close timer and JS subscription are
        // disposed so no callback reaches views afterwards.
        webView?.destroy()
        webView = null
        super.onDestroy()
        handleCloseBtnDisposable?.apply {
            dispose()
        }
        disposable.clear()
    }
}

/*
 * Shows the user center as a web page whose setup is driven by view states from the view model. On
 * start it asks for an auth code, and the resulting states show or hide loading, show errors, or
 * trigger the page load. A received code becomes a script that fills environment fields on the
 * page's bridge object. The target URL is built from the replaced host, a fixed path and the
 * optional role info passed in the launching intent. The web client injects that script at every
 * page start and again at page finish, and all Rx subscriptions are cleared in onDestroy together
 * with the view model.
 */
package com.xd.intl.account.v2.ui.userdashboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView

import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.json.JSONObject

/**
 * 用户中心
 */
internal class UserDashboardActivity : XDWebViewActivity() {

    companion object {
        const val TAG = "UserDashboardActivity"

        /** Persional Info 路径 */
        private const val URL_PATH = "personal-info"

        private const val EXTRA_ROLE_INFO = "extra_role_info"

        /**
         * Role info is optional; when it is null no extra is stored and the page URL later gets no
         * role query parameters.
         */
        fun launchActivity(context: Context, roleInfo: RoleInfo?) {
            val intent = Intent(context, UserDashboardActivity::class.java)
            roleInfo?.let { intent.putExtra(EXTRA_ROLE_INFO, it) }
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use in initView; a unified close request coming from the page finishes this
     * activity.
     */
    private val jsDelegate: WebViewConfigImpl by lazy {
        object : WebViewConfigImpl() {
            override fun handleUnifiedCloseAction() {
                finish()
            }
        }
    }

    /**
     * Created with this activity instance and cleared in onDestroy.
     */
    private val mViewModel by lazy { UserDashboardViewModel() }
    /**
     * Holds the view-state and JS-data subscriptions so both are disposed together.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * 拼接的 Js 代码，相当于给 Web 端的 js 环境执行了一段 js 代码
     */
    private var authCodeJs: String? = null

    /**
     * Observers are added before LoadData is sent because the view-state subject replays only its
     * latest state, so states emitted earlier by the request would otherwise be missed.
     */
    override fun initView() {
        super.initView()
        webView?.let { tdsWebView ->
            jsDelegate.configure(tdsWebView, object : JsWebViewClientDelegate() {
                // Shows loading and injects the auth script as early as possible on each page
                // start; before a code has arrived authCodeJs is null and nothing is injected.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    TDSToastManager.instance().showLoading(this@UserDashboardActivity)

                    authCodeJs?.let { js ->
                        view?.evaluateJavascript(js) { value ->
                            XDLogger.i("evaluate value: $value")
                        }
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Dismisses the loading shown at page start and hides an error view left from
                    // an earlier failure.
                    TDSToastManager.instance().dismiss()
                    llErrorView?.gone()

                    /* 页面加载完成后通过 loadUrl 再次注入 js */
                    authCodeJs?.let { js -> view?.loadUrl(js) }
                }

                // Dismisses loading and shows the error view, whose reload path is errorReload.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)

                    TDSToastManager.instance().dismiss()
                    llErrorView?.visible()
                }
            })
        }

        addViewStateObserver()

        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Both streams are subscribed on io and observed on the main thread, since every handler
     * touches views or toasts.
     */
    private fun addViewStateObserver() {
        val viewStateDisposable =
            mViewModel.viewStateSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewState ->
                    when (viewState) {
                        is UserDashboardViewState.Loading -> {
                            if (viewState.isLoading) {
                                TDSToastManager.instance().showLoading(this)
                            } else {
                                TDSToastManager.instance().dismiss()
                            }
                        }

                        is UserDashboardViewState.LoadTokenSessionWeb -> {
                            // A null code becomes an empty string, so the page still loads; the
                            // script is stored before loading so the page-start callback already
                            // finds it.
                            authCodeJs = generateAuthCodeJs(viewState.authCode ?: "")
                            // 加载网页
                            loadTokenSessionWeb()
                        }

                        is UserDashboardViewState.Error -> {
                            // Falls back to the common network-retry string when the error carries
                            // no message, then shows the error view so the user can reload.
                            ToastUtils.showShort(
                                this,
                                viewState.errorMsg ?: getString(com.xd.intl.common.R.string.tds_network_error_retry)
                            )
                            llErrorView?.visible()
                        }
                    }
                }
        disposable.add(viewStateDisposable)


        // Messages posted by the page through the delegate's bridge arrive here and are handed on
        // on the main thread.
        val jsDataDisposable = jsDelegate.jsDataSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { jsonObj ->
                handleJsCallbackData(jsonObj)
            }
        disposable.add(jsDataDisposable)
    }

    private fun handleJsCallbackData(jsonObj: JSONObject) {

    }

    /**
     * Requests a fresh code instead of just reloading the page, so a new script is built before
     * the page loads again.
     */
    override fun errorReload() {
        llErrorView?.gone()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Replaces the path of the host returned by HostManager with URL_PATH and appends every pair
     * from the role info's query map; for example, a single pair k=v gives
     * <host>/personal-info?k=v, while no role extra or a null map leaves the URL without a query.
     */
    private fun loadTokenSessionWeb() {
        val baseUrl = HostManager.getReplacedHost("https://accounts.example")
        val targetUrl = Uri.parse(baseUrl).buildUpon()
            .path(URL_PATH)
            .apply {
                intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)?.let {
                    toQueryParameterMap(it)?.forEach { (key, value) ->
                        appendQueryParameter(key, value)
                    }
                }
            }
            .build().toString()

        // The full URL, role parameters included, is logged only in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
        }

        webView?.loadUrl(targetUrl)
    }

    /**
     * 生成 Auth Code JavaScript
     *
     * @param authCode TDS 的 WebSession 接口请求成功后的 authCode 值
     * @return String
     */
    private fun generateAuthCodeJs(authCode: String): String {
        // Builds an immediately invoked function that writes the client ID, auth code, device ID,
        // app version, locale and SDK fields into window._xd_jsbridge.env. When the same string
        // goes to evaluateJavascript, the javascript: prefix parses as a statement label followed
        // by the empty statement, so it runs there as well as through loadUrl.
        return "javascript:;(function (window) {\n" +
                "  window._xd_jsbridge.env.clientId = '${XDConfigManager.getInstance().getXDClientId()}';\n" +
                "  window._xd_jsbridge.env.authCode = '${authCode}';\n" +
                "  window._xd_jsbridge.env.platform = 'Android';\n" +
                "  window._xd_jsbridge.env.deviceId = '${CurrentSessionDataManager.getInstance().getGuestUniqueID()}';\n" +
                "  window._xd_jsbridge.env.os = 'Android';\n" +
                "  window._xd_jsbridge.env.appVersion = '${DeviceUtils.getPackageVersion(this)}';\n" +
                "  window._xd_jsbridge.env.language = '${Locale.getDefault().language}';\n" +
                "  window._xd_jsbridge.env.sdkLang = '${Res.INSTANCE.getLang()}';\n" +
                "  window._xd_jsbridge.env.sdkVer = '6.28.2';\n" +
                "})(window);"
    }

    /**
     * Clears the view model's action subscriptions and this activity's two stream subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        disposable.clear()
    }
}

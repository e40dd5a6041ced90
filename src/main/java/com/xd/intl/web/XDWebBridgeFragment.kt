/*
 * Hosts a full-screen dialog web page whose URL, optional bridge handler name and JSON data come
 * in through fragment arguments. The page drives its own chrome through bridge calls, and the
 * URL's query parameters set the starting state: background colour, close button, loading
 * indicator, and navigation bar with title. The web view's client delegates switch between the
 * page and a tap-to-retry error view. File pickers from the page go out as a document-picker
 * activity, and the result comes back through onActivityResult to the stored callback. Closing
 * reports code 0 to the WebActionCallback, and "gameMessage" bridge calls report code 1.
 */
package com.xd.intl.web

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.invisible
import com.xd.intl.common.base.visible
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.function.UiWebFunction
import com.xd.intl.web.kit.ColorUtil
import com.xd.intl.web.kit.XDWebChromeClientDelegate
import com.xd.intl.web.kit.XDWebViewClientDelegate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Implements IWebViewController so the bridge web view can route page calls into
 * providerJsBridgeData and back presses into onDialogBackPressed.
 */
class XDWebBridgeFragment : BaseDialogFragment(), IWebViewController {

    companion object {

        const val TAG = "XDWebBridgeFragment"

        private const val URL = "url"

        private const val FUNCTION_NAME = "functionName"

        private const val DATA = "data"

        /**
         * Measured in seconds, because handlerCloseButtonAction passes it to delay with
         * TimeUnit.SECONDS.
         */
        private const val DEFAULT_CLOSE_BUTTON_DURATION = 3

        private const val WEB_FILE_CHOOSER_REQUEST_CODE = 1111

        /**
         * The URL, function name and JSON-serialized data go into arguments, but the callback is
         * set only on the instance field, so it stays off the arguments Bundle.
         */
        fun newInstance(webParams: WebParams, callback: WebActionCallback?) =
            XDWebBridgeFragment().apply {
                arguments = Bundle().apply {
                    putString(URL, webParams.url)
                    putString(FUNCTION_NAME, webParams.functionName)
                    putString(DATA, GsonUtils.obj2Json(webParams.data))
                }
                this.webActionCallback = callback
            }
    }

    private var rlRootLayout: RelativeLayout? = null

    private var vNav: View? = null

    private var titleBar: LinearLayout? = null

    private var tvInTitle: TextView? = null

    private var ivInTitleBack: ImageButton? = null

    private var ivInTitleClose: ImageButton? = null

    private var flContentContainer: FrameLayout? = null

    private var llErrorView: LinearLayout? = null

    private var webView: XDBridgeWebView? = null

    private var webActionCallback: WebActionCallback? = null

    /**
     * Reset by onPageStarted and set by onReceivedError, so onPageFinished shows the error view
     * only for a failure in the current load.
     */
    private var isReceivedError = false

    /**
     * Read by showLoading and set from the xdLoading query parameter before the first load starts.
     */
    private var loadingEnable = false

    /**
     * Holds the web view's pending file-chooser callback from handleWebFileChooser until
     * onActivityResult answers it once and clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The pending close-button timer, kept so that a newer close-button request or onDestroy can
     * cancel it.
     */
    private var handleCloseBtnDisposable: Disposable? = null

    /**
     * Emits a single "visible: true" object, so whenever a close-button timer fires, the button is
     * shown again.
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        Observable.just(JSONObject().apply {
            put("visible", true)
        })
    }

    /**
     * Holds the title bar's layout padding in left, top, right, bottom order; -1 in the first slot
     * means it has not been captured yet.
     */
    private val titleBarOriginPaddingArray: IntArray by lazy {
        intArrayOf(-1, -1, -1, -1)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bridge_web
    }

    /**
     * Binds views and web view delegates first, then reads the arguments and starts the load, then
     * applies window styling.
     */
    override fun initView(view: View) {
        /* Init Control */
        this.rlRootLayout = view.findViewById(R.id.rl_root_container)

        this.vNav = view.findViewById(R.id.v_nav)

        this.titleBar = view.findViewById(R.id.title_bar)

        this.tvInTitle = titleBar?.findViewById(R.id.tv_title)

        this.ivInTitleBack = titleBar?.findViewById<ImageButton>(R.id.iv_back)?.apply {
            setOnClickListener { onDialogBackPressed() }
        }

        this.ivInTitleClose = titleBar?.findViewById<ImageButton>(R.id.iv_close)?.apply {
            setOnClickListener { dismissWithCallback() }
        }

        this.flContentContainer = view.findViewById(R.id.fl_content_container)

        this.llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener { errorReload() }
        }

        view.findViewById<TextView>(R.id.tv_error_tips)?.text =
            getLocalizedString(R.string.tds_loading_error_retry)

        this.webView = view.findViewById<XDBridgeWebView>(R.id.containerWebView)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            // Registers this fragment as the controller that receives bridge calls from the page.
            setWebViewController(this@XDWebBridgeFragment)
            activity?.let {
                attachActivity(it)
            }
            setWebViewClientDelegate(object : XDWebViewClientDelegate() {

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // A new load clears the previous error so that a retry can succeed.
                    this@XDWebBridgeFragment.isReceivedError = false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideLoading()
                    // onReceivedError may already have shown the error view; this keeps it shown
                    // instead of revealing a failed page.
                    if (this@XDWebBridgeFragment.isReceivedError) {
                        showErrorView()
                    } else {
                        hideErrorView()
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    hideLoading()
                    // Sets the flag as well as showing the error view, because onPageFinished runs
                    // afterwards and would otherwise hide the error.
                    this@XDWebBridgeFragment.isReceivedError = true
                    showErrorView()
                }
            })
            setWebChromeClientDelegate(object : XDWebChromeClientDelegate() {

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?,
                ): Boolean {
                    // The returned boolean tells the WebView whether this fragment will answer the
                    // callback.
                    return handleWebFileChooser(
                        webView,
                        filePathCallback,
                        fileChooserParams,
                    )
                }
            })
        }
        /* Handler Params */
        handlerParams()
        /* Handler Window */
        fitsWindowStyle()
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // Ignores the requested size and always fills the screen.
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun fitsWindowStyle() {
        /* 隐藏系统栏 */
        dialog?.window?.apply {
            // Hides the status and navigation bars while the dialog is shown.
            val insetsController = WindowCompat.getInsetsController(this, decorView)
            insetsController?.hide(WindowInsetsCompat.Type.systemBars())
            // 去除 Dim
            val lp: WindowManager.LayoutParams = attributes
            // Turns off the dim behind the dialog so nothing shades the content.
            setDimAmount(0f)
            attributes = lp
        }
        /* 监听 inset 变化, 从而刷新 titleBar 的 padding */
        titleBar?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { _: View, windowInsets: WindowInsetsCompat ->
                calculateTitleBarHeight()
                // Cutout insets are included so the title bar stays clear of a notch as well as
                // the system bars.
                val insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout(),
                )
                // Adds the insets to the padding captured first rather than to the current
                // padding, so repeated inset callbacks do not pile up. For example, an original
                // top of 8 with a top inset of 24 gives 32 every time.
                setTitleBarPadding(insets.left, insets.top, insets.right, 0)
                windowInsets
            }
        }
    }

    private fun calculateTitleBarHeight() {
        // Captures only once, so later calls never record padding that already includes insets.
        if (titleBarOriginPaddingArray[0] == -1) {
            titleBar?.also { titleBarView ->
                titleBarOriginPaddingArray[0] = titleBarView.paddingLeft
                titleBarOriginPaddingArray[1] = titleBarView.paddingTop
                titleBarOriginPaddingArray[2] = titleBarView.paddingRight
                titleBarOriginPaddingArray[3] = titleBarView.paddingBottom
            }
        }
    }

    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Depends on calculateTitleBarHeight having run first; otherwise each side would start
        // from the -1 placeholder.
        titleBar?.setPadding(
            titleBarOriginPaddingArray[0] + left,
            titleBarOriginPaddingArray[1] + top,
            titleBarOriginPaddingArray[2] + right,
            titleBarOriginPaddingArray[3] + bottom,
        )
    }

    /* Loading Impl */
    private fun showLoading() {
        // Only the show step checks xdLoading; hideLoading dismisses without checking.
        if (loadingEnable) {
            TDSToastManager.instance().showLoading(activity)
        }
    }

    private fun hideLoading() {
        TDSToastManager.instance().dismiss()
    }

    /* Back Button Impl */
    override fun onDialogBackPressed() {
        // Steps back through the web history first and closes the dialog only when there is
        // nothing to go back to.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            dismissWithCallback()
        }
    }

    /* Js Bridge Impl */
    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        // Dispatches by bridge function name; names that match none of these branches are ignored.
        if (functionName == UiWebFunction.CloseButtonWebFunction.getName()) {
            handlerCloseButtonAction(data)
        } else if (functionName == UiWebFunction.NavigationWebFunction.getName()) {
            handlerNavigationAction(data)
        } else if (functionName == UiWebFunction.ClosePageWebFunction.getName()) {
            dismissWithCallback(data)
        } else if (functionName == UiWebFunction.BackgroundColorWebFunction.getName()) {
            handlerBackgroundColorAction(data)
        } else if (functionName == "gameMessage") {
            // Converts the JSON object into a Map through Gson and passes it to the host with
            // action code 1.
            webActionCallback?.onAction(
                1,
                GsonUtils.gson.fromJson<Map<String, Any?>>(
                    data.toString(),
                    object : TypeToken<Map<String, Any?>>() {}.type,
                ),
            )
        }
    }

    private fun showErrorView() {
        llErrorView?.visible()
        webView?.gone()
    }

    private fun hideErrorView() {
        llErrorView?.gone()
        webView?.visible()
    }

    /**
     * Hides the error view and shows loading; onPageFinished then decides again which view to show
     * after the reload.
     */
    private fun errorReload() {
        webView?.reload()
        llErrorView?.gone()
        showLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass.
        if (requestCode == WEB_FILE_CHOOSER_REQUEST_CODE) {
            when {
                // Collects the single-pick URI and any multi-pick clip items into one array.
                data != null && resultCode == Activity.RESULT_OK -> {
                    getClipDataUris(data).let {
                        this.filePathCallback?.onReceiveValue(it.toTypedArray())
                    }
                }
                else -> {
                    // A cancel or empty result still answers with null so the web page's chooser
                    // is released.
                    this.filePathCallback?.onReceiveValue(null)
                }
            }
            // Cleared so the same callback is never answered twice.
            this.filePathCallback = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        // Also cancels any pending close-button timer so it cannot touch views after the fragment
        // is destroyed.
        this.webView?.destroy()
        this.handleCloseBtnDisposable?.dispose()
        super.onDestroy()
        this.filePathCallback = null
    }

    private fun handlerParams() {
        arguments?.apply {
            // With no URL argument nothing loads, but the function-name handler below still runs.
            getString(URL)?.let { url ->
                if (!URLUtil.isValidUrl(url)) {
                    XDLogger.w("invalid url: $url")
                    dismissWithCallback()
                    // Returns from handlerParams itself, because the surrounding lambdas are
                    // inline, so the function-name handler is skipped too.
                    return
                }
                runCatching {
                    Uri.parse(url)
                }.onFailure {
                    XDLogger.w("parse url error: ${it.message}")
                    dismissWithCallback()
                    return
                }.onSuccess { uri ->
                    // 处理Url参数
                    handleUrlParams(uri)
                    // loadUrl
                    showLoading()
                    // handleUrlParams runs before showLoading so that xdLoading is already applied
                    // when the loading indicator is shown.
                    webView?.loadUrl(url)
                }
            }
            /* 通过 bridge 调用 functionName 对应的 handler */
            getString(FUNCTION_NAME)?.let { functionName ->
                webView?.callHandler(functionName, getString(DATA), null)
            }
        }
    }

    private fun handleUrlParams(uri: Uri) {
        runCatching {
            // Uses a fixed default when xdBgColor is absent; a malformed value only logs a warning
            // and leaves the background as it was.
            val bgColor = uri.getQueryParameter("xdBgColor") ?: "F2F2F2"
            val rgbaColor = ColorUtil.colorString2RgbaFormat(bgColor)
            rlRootLayout?.setBackgroundColor(Color.parseColor(rgbaColor))
        }.onFailure {
            XDLogger.w("handleUrlParams error: ${it.message}")
        }

        // Also starts the close-button timer, because handlerCloseButtonAction always schedules
        // one.
        handlerCloseButtonAction(
            JSONObject().apply {
                put(
                    "visible",
                    uri.getBooleanQueryParameter("xdClose", true),
                )
            },
        )

        // Missing or unparseable xdLoading values count as true, as with xdClose and xdNav.
        loadingEnable = uri.getBooleanQueryParameter("xdLoading", true)

        // A missing xdTitle removes the key from the object, so the title is set to an empty
        // string.
        handlerNavigationAction(
            JSONObject().apply {
                put(
                    "visible",
                    uri.getBooleanQueryParameter("xdNav", true),
                )
                put(
                    "title",
                    uri.getQueryParameter("xdTitle"),
                )
            },
        )
    }

    private fun handlerBackgroundColorAction(data: JSONObject) {
        runCatching {
            // A missing key yields an empty string, which then fails in conversion or parsing and
            // is only logged.
            val bgColor = data.optString("backgroundColor")
            ColorUtil.colorString2RgbaFormat(bgColor).let {
                rlRootLayout?.setBackgroundColor(Color.parseColor(it))
            }
        }.onFailure {
            XDLogger.w("setBackgroundColor error: ${it.message}")
        }
    }

    private fun handlerNavigationAction(data: JSONObject) {
        // A call without "visible" hides the navigation bar, because the default here is false.
        if (data.optBoolean("visible", false)) {
            vNav?.visible()
            ivInTitleBack?.visible()
            tvInTitle?.visible()
        } else {
            // The bar is removed from layout, but the back button and title become invisible and
            // keep their space.
            vNav?.gone()
            ivInTitleBack?.invisible()
            tvInTitle?.invisible()
        }
        tvInTitle?.apply {
            text = data.optString("title")
        }
    }

    private fun handlerCloseButtonAction(data: JSONObject) {
        // Cancels the previous timer so only the latest request decides when the button reappears.
        this.handleCloseBtnDisposable?.dispose()
        // The default is false, so a bridge call without "visible" hides the button.
        val visible = data.optBoolean("visible")
        // Seconds until the fallback shows the button. With {"visible": false, "duration": 5} it
        // is hidden now and shown after 5 seconds.
        val delay =
            data.optInt(
                "duration",
                DEFAULT_CLOSE_BUTTON_DURATION,
            ).let {
                it.toLong()
            }
        if (visible) {
            ivInTitleClose?.visible()
        } else {
            ivInTitleClose?.invisible()
        }
        // Each firing calls this method again with visible true and the 3-second default, which
        // schedules another timer; the chain ends only when a later call or onDestroy disposes it.
        handleCloseBtnDisposable = handleCloseBtnFallbackObservable
            .delay(delay, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handlerCloseButtonAction(it) }
    }

    private fun dismissWithCallback(data: JSONObject? = null) {
        // Reports action code 0 to the host, with the page's data as a Map when the page sent any,
        // or null otherwise.
        this.webActionCallback?.onAction(
            0,
            data?.let {
                GsonUtils.gson.fromJson<Map<String, Any?>>(
                    it.toString(),
                    object : TypeToken<Map<String, Any?>>() {}.type,
                )
            },
        )
        // Allows dismissal after state is saved, because bridge calls and timers can arrive at any
        // time.
        this.dismissAllowingStateLoss()
    }

    private fun handleWebFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        // Stored before launching the picker so onActivityResult can find it.
        this.filePathCallback = filePathCallback
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            fileChooserParams?.acceptTypes ?: "*/*",
        )
        // Multiple selection is allowed only when the page asked for open-multiple mode.
        intent.putExtra(
            Intent.EXTRA_ALLOW_MULTIPLE,
            fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE,
        )
        intent.type = "*/*"
        // When no activity can handle the intent, returning false tells the WebView that the
        // callback will not be called.
        runCatching {
            startActivityForResult(intent, WEB_FILE_CHOOSER_REQUEST_CODE)
        }.onFailure {
            XDLogger.e("handle file chooser error: ${it.message}")
            return false
        }
        return true
    }

    private fun getClipDataUris(intent: Intent): List<Uri> {
        // An insertion-ordered set drops a URI present in both data and clip data and keeps
        // picking order; data A plus clip items A and B gives [A, B].
        val resultSet = LinkedHashSet<Uri>()
        intent.data?.apply {
            resultSet.add(this)
        }
        val clipData = intent.clipData
        // Returns early only when the result holds neither a data URI nor clip data.
        if (clipData == null && resultSet.isEmpty()) {
            return emptyList()
        } else {
            clipData?.apply {
                for (i in 0 until itemCount) {
                    getItemAt(i).uri?.let { resultSet.add(it) }
                }
            }
        }
        return ArrayList<Uri>(resultSet)
    }
}

/*
 * Shows a URL in a TDSWebView below a title bar with back and close buttons, with an optional
 * title, either directly or as a base class. initView wires the views, the API 33+ back callback
 * and a window insets listener, then applies the intent's title and URL. Back presses from the
 * button or the system go through onBackEvent, which walks web history before finishing. Insets
 * are applied as padding on top of the original paddings captured on the first dispatch. onDestroy
 * tears down the WebView and the back callback.
 */
package com.xd.intl.common.ui

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseActivity
import com.xd.intl.common.base.gone
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSWebView

open class XDWebViewActivity : BaseActivity() {

    companion object {
        const val TAG = "XDWebViewActivity"
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /**
         * The title extra is added only when non-null; otherwise initView leaves the layout's own
         * title text.
         */
        fun launchActivity(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, XDWebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                title?.let { putExtra(EXTRA_TITLE, it) }
            }
            context.startActivity(intent)
        }
    }

    protected var llTitleBar: LinearLayout? = null
    protected var ivBack: ImageView? = null
    protected var tvTitle: TextView? = null
    protected var ivClose: ImageView? = null
    protected var flContentContainer: FrameLayout? = null
    protected var webView: TDSWebView? = null
    protected var llErrorView: LinearLayout? = null

    /**
     * Holds the title bar's original padding; the -1 values mark it as not yet captured by
     * adapterNotchScreen.
     */
    private val titleBarOriginPaddingRect by lazy {
        Rect(-1, -1, -1, -1)
    }
    private val contentOriginPaddingRect by lazy {
        Rect(-1, -1, -1, -1)
    }

    private var onBackInvokedCallback: OnBackInvokedCallback? = null

    override fun getLayoutResId(): Int = R.layout.activity_web_view

    override fun initView() {
        // On API 33 and above the system back gesture is routed to onBackEvent through this
        // callback, which onDestroy unregisters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val callback =
                OnBackInvokedCallback { onBackEvent() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
            )
            onBackInvokedCallback = callback
        }

        llTitleBar = findViewById(R.id.title_bar)
        ivBack = findViewById<ImageView?>(R.id.iv_back)?.apply {
            setOnClickListener { onBackEvent() }
        }

        tvTitle = findViewById(R.id.tv_title)
        ivClose = findViewById<ImageView?>(R.id.iv_close)?.apply {
            setOnClickListener {
                finish()
            }
        }
        flContentContainer = findViewById(R.id.fl_content_container)
        webView = findViewById(R.id.web_container)
        // Tapping anywhere on the error view retries the page via errorReload.
        llErrorView = findViewById<LinearLayout?>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                errorReload()
            }
        }
        webView?.apply {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    // Clips the WebView to its current size with 8dp rounded corners; a null view
                    // yields a zero-size outline.
                    outline?.setRoundRect(
                        0, 0, view?.width ?: 0, view?.height ?: 0,
                        UIUtils.dp2px(this@XDWebViewActivity, 8f).toFloat()
                    )
                }
            }
            clipToOutline = true
        }

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsetsCompat ->
            adapterNotchScreen(windowInsetsCompat)
            // Returns the insets unconsumed after using them for padding.
            return@setOnApplyWindowInsetsListener windowInsetsCompat
        }

        intent.getStringExtra(EXTRA_TITLE)?.let { tvTitle?.text = it }
        intent.getStringExtra(EXTRA_URL)?.let { webView?.loadUrl(it) }
    }

    protected open fun errorReload() {
        llErrorView?.let { it.gone() }
        webView?.reload()
    }

    protected open fun onBackEvent() {
        // Navigates back through the page history while there is any; back closes the activity
        // only at the first page.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy and the field is nulled, so any later
        // null-safe call on webView does nothing.
        webView?.destroy()
        webView = null
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }

    private fun adapterNotchScreen(windowInsetsCompat: WindowInsetsCompat) {
        val statusBarsInsetsCompat = windowInsetsCompat.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        // Captures the original paddings only on the first dispatch, so repeated inset changes add
        // to the originals instead of piling up; the left value stays -1 until then.
        if (titleBarOriginPaddingRect.left == -1) {
            titleBarOriginPaddingRect.set(
                llTitleBar?.paddingLeft ?: 0,
                llTitleBar?.paddingTop ?: 0,
                llTitleBar?.paddingRight ?: 0,
                llTitleBar?.paddingBottom ?: 0
            )
            contentOriginPaddingRect.set(
                flContentContainer?.paddingLeft ?: 0,
                flContentContainer?.paddingTop ?: 0,
                flContentContainer?.paddingRight ?: 0,
                flContentContainer?.paddingBottom ?: 0
            )
        }
        // Example: an original title bar top padding of 10px with a 24px status bar gives 34px;
        // the bottom keeps its original value.
        llTitleBar?.setPadding(
            titleBarOriginPaddingRect.left + statusBarsInsetsCompat.left,
            titleBarOriginPaddingRect.top + statusBarsInsetsCompat.top,
            titleBarOriginPaddingRect.right + statusBarsInsetsCompat.right,
            titleBarOriginPaddingRect.bottom,
        )
        // The content container takes only the side insets; the top inset is applied to the title
        // bar alone and the bottom inset to neither.
        flContentContainer?.setPadding(
            contentOriginPaddingRect.left + statusBarsInsetsCompat.left,
            contentOriginPaddingRect.top,
            contentOriginPaddingRect.right + statusBarsInsetsCompat.right,
            contentOriginPaddingRect.bottom
        )
    }
}

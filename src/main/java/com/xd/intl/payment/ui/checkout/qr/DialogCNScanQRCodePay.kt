/*
 * Shows a dialog with a QR code for mainland scan-to-pay through Alipay, UnionPay cloud quick pay
 * or WeChat, chosen by the payType of the info argument, and watches that order until it settles.
 * newInstance puts the info and purchase parameters into the arguments bundle and keeps the
 * callback on the instance. initView then draws the logo, title and QR bitmap and starts two Rx
 * jobs that share one CompositeDisposable: order status polling and an expiry timer. A paid order
 * reports code 0 and closes; a failed, cancelled or timed-out order shows the expired tip and
 * clears both jobs, while close or back reports code 1.
 */
package com.xd.intl.payment.ui.checkout.qr

import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.utils.QRCodeUtils
import com.xd.intl.payment.wallet.XDGPaymentResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic
import kotlin.math.min

/**
 * @description 大陆微信Native支付、支付宝扫码支付、银联云闪付扫码支付
 */
class DialogCNScanQRCodePay : BaseDialogFragment() {

    private var ivClose: ImageView? = null
    private var llContentContainer: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null
    private var ivPayQrCode: ImageView? = null
    private var llOrderExpiredTips: LinearLayout? = null

    /**
     * Held only on the instance, not in the arguments bundle, so a fragment rebuilt by the
     * framework has null here and every callback call is skipped.
     */
    private var callback: XDGPaymentCallback<Any>? = null

    /**
     * Read from the arguments in initView and passed to the callback only with the code 0 success
     * result.
     */
    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    // 二维码Bitmap尺寸
    private val qrCodeBitmapSize by lazy {
        // Side length in pixels, used for both the width and height of the square QR bitmap.
        UIUtils.dp2px(180f)
    }

    // 横屏模式下，最大宽度 530dp
    private val landscapeWid by lazy {
        UIUtils.dp2px(530f)
    }

    // 横屏模式下，最大高度 343dp
    private val landscapeHei by lazy {
        UIUtils.dp2px(343f)
    }

    // 竖屏模式下，最大宽度 343dp
    private val portraitWid by lazy {
        UIUtils.dp2px(343f)
    }

    // 竖屏模式下，最大高度 448dp
    private val portraitHei by lazy {
        UIUtils.dp2px(448f)
    }

    // 距离屏幕边距 16
    private val spaceSize4Screen by lazy {
        // Subtracted once from the screen height in landscape or the screen width in portrait to
        // cap the content size.
        UIUtils.dp2px(16f)
    }

    // 竖屏模式下内容容器顶部的距离
    private val portraitTitlePaddingTop by lazy {
        UIUtils.dp2px(24f)
    }

    override fun getLayoutResId(): Int = R.layout.dialog_cn_scan_qr_code_pay

    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
        super.onDialogBackPressed()
    }

    /**
     * Ignores the width and height passed in: the width is always MATCH_PARENT and the height
     * comes from adapterDialogHeight for the current orientation.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            ViewGroup.LayoutParams.MATCH_PARENT,
            adapterDialogHeight(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        )
    }

    override fun initView(rootView: View) {
        ivClose = rootView.findViewById(R.id.iv_close)
        llContentContainer = rootView.findViewById(R.id.ll_content_container)
        llTitleContainer = rootView.findViewById(R.id.ll_title_container)
        ivPayQrCode = rootView.findViewById(R.id.iv_pay_qr_code)
        llOrderExpiredTips = rootView.findViewById(R.id.ll_order_expired_tips)

        var ivPayChannelLogo : ImageView = rootView.findViewById(R.id.iv_pay_channel_logo)

        var tvOpenScanPayTitle : TextView = rootView.findViewById(R.id.tv_open_scan_pay_title)

        // Reports code 1 and then dismisses; allowing state loss keeps the dismiss from throwing
        // after the host has saved its state.
        ivClose?.setOnClickListener {
            callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
            dismissAllowingStateLoss()
        }

        // 初始化页面参数
        var scanQRCodePayInfo: ScanQRCodePayInfo? = arguments?.getSerializable("info") as? ScanQRCodePayInfo
        // Without an info argument there is no QR code, no polling and no countdown; only the
        // sizing and the page log below still run.
        scanQRCodePayInfo?.let { info ->
            if ("Alipay" == info?.payType) {
                ivPayChannelLogo?.setImageResource(R.drawable.icon_alipay);
            } else if ("CloudQuickPay" == info?.payType) {
                ivPayChannelLogo?.setImageResource(R.drawable.icon_union_pay);
            } else {
                ivPayChannelLogo?.setImageResource(R.drawable.icon_wxpay);
            }

            tvOpenScanPayTitle?.text = getOpenScanPayTitleText(info)

            var payUrl = info?.payUrl
            val bitmap = QRCodeUtils.generateQRCode4CNPay(payUrl, qrCodeBitmapSize, qrCodeBitmapSize)
            // When no bitmap is produced, the image view keeps whatever the layout gives it.
            if (null != bitmap) {
                ivPayQrCode?.setImageBitmap(bitmap)
            }
            // A missing or non-positive pollingTime falls back to 5 seconds.
            startQueryScanQRCodePayOrderStatusPolling(
                    info?.pollingTime
                        ?.takeIf { it > 0 }
                        ?: DEFAULT_POLLING_TIME_SECONDS,
                    info.tradeNo
            )

            // The delay is timeExpire minus nowTime, read as milliseconds, with each missing or
            // non-positive value counted as 0; for example 1000300000 and 1000000000 give 300000
            // ms. A difference of 0 or less, such as when timeExpire is missing or nowTime is
            // later, falls back to 180000 ms.
            startOrderExpiredCountDown(
                    ((info
                        .timeExpire
                        ?.takeIf { it > 0 }
                        ?: 0L) - (info
                        .nowTime
                        ?.takeIf { it > 0 }
                        ?: 0L))
                    .takeIf { it > 0 }
                    ?: DEFAULT_ORDER_EXPIRED_TIME_MILLIS
            )
        }
        // Read after polling starts; poll results reach the main thread only after initView
        // returns, so this is set before any success callback.
        purchaseEventParametersBean = arguments?.getParcelable<XDGPurchaseEventParametersBean>("purchaseEventParametersBean") as? XDGPurchaseEventParametersBean
        // Runs after the views are found, because adapterDialogHeight resizes the content
        // container only when it is non-null.
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        PaymentLogger.getInstance().callPaymentPage()
    }

    /**
     * With a positive amount, builds a title in which the amount text is dark and 16dp. For
     * example, if the amount prints as 6, the span covers index 4 to 5, since the four-character
     * prefix holds no digits and indexOf finds the amount itself. Otherwise it returns a plain
     * title for the pay channel.
     */
    private fun getOpenScanPayTitleText(info: ScanQRCodePayInfo): CharSequence {
        if (info.amount > 0) {
            val amount: String = info.amount.toString()
            val payName: String = if ("Alipay" == info.payType) "支付宝" else if ("CloudQuickPay" == info.payType) "银联云闪付" else "微信"
            val message: String = String.format(Locale.CHINA,"支付金额%s元，打开%s扫一扫完成支付", amount, payName)
            val spannableString = SpannableString(message)
            val startIndex: Int = message.indexOf(amount)
            val endIndex: Int = startIndex + amount.length
            // Guards against indexOf returning -1 and against an empty amount string, which would
            // give an empty range.
            if (startIndex >= 0 && startIndex < endIndex) {
                spannableString.setSpan(
                    ForegroundColorSpan(resources.getColor(com.xd.intl.common.R.color.color_222222)),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(AbsoluteSizeSpan(UIUtils.dp2px(16f)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannableString
        } else {
            val title: String = if ("Alipay" == info.payType)
                "打开支付宝扫一扫完成支付"
                else if ("CloudQuickPay" == info.payType)
                    "打开银联云闪付扫一扫完成支付"
                else "打开微信扫一扫完成支付"
            return title
        }
    }

    /**
     * Shared by the polling and expiry jobs, so one clear call stops both.
     */
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * The first query runs after pollingTime seconds, then one runs every pollingTime seconds.
     * flatMap does not wait for the previous query, so queries can overlap when one takes longer
     * than the interval. A failed query becomes empty, so it skips that tick instead of ending the
     * stream.
     */
    private fun startQueryScanQRCodePayOrderStatusPolling(pollingTime: Int, tradeNo: String) {
        compositeDisposable.add(
            Observable.interval(pollingTime.toLong(), pollingTime.toLong(), TimeUnit.SECONDS)
                .flatMap {
                    PaymentApiManager.queryOrderStatus(tradeNo)
                        .onErrorResumeNext(Observable.empty())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Any other status, such as an unpaid order, leaves polling running for
                        // the next tick.
                        if (it.isSuccess) {
                             callback?.onPaymentCallbackReal(XDGPaymentResult(0, "pay success"), purchaseEventParametersBean)
                            dismissAllowingStateLoss()
                        } else if (it.isFailure || it.isCancel) {
                            // Clearing the shared container here also cancels the pending expiry
                            // timer.
                            orderInvalid()
                        }
                    },
                    {
                        // Ignore
                    }
                )
        )
    }

    /**
     * Fires orderInvalid once, unless the container is cleared first by a settled status or by
     * onDestroy.
     */
    private fun startOrderExpiredCountDown(orderExpiredTime: Long) {
        compositeDisposable.add(
            Observable.timer(orderExpiredTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    orderInvalid()
                }
        )
    }

    private fun stopPolling() {
        // clear disposes every job added so far but, unlike dispose, leaves the container able to
        // take new ones.
        compositeDisposable.clear()
    }

    private fun orderInvalid() {
        // No result is reported here; the tip stays up and the user closes the dialog, which
        // reports code 1.
        llOrderExpiredTips?.visibility = View.VISIBLE
        stopPolling()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resizes the window and moves the close button in place instead of rebuilding the views.
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // Sets the window directly, because a live dialog does not pass through setupDialogSize
        // again.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            adapterDialogHeight(isLandscape)
        )

        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.let { params ->
            if (isLandscape) {
                params.removeRule(RelativeLayout.ALIGN_END)
                params.removeRule(RelativeLayout.ABOVE)
                llContentContainer?.let {
                    params.addRule(RelativeLayout.ALIGN_TOP, it.id)
                    params.addRule(RelativeLayout.END_OF, it.id)
                }
            } else {
                params.removeRule(RelativeLayout.ALIGN_TOP)
                params.removeRule(RelativeLayout.END_OF)
                llContentContainer?.let {
                    params.addRule(RelativeLayout.ALIGN_END, it.id)
                    params.addRule(RelativeLayout.ABOVE, it.id)
                }
            }
        }

        // The title gets a 24dp top padding in portrait and none in landscape.
        llTitleContainer?.let {
            it.setPadding(
                0,
                if (isLandscape) 0 else portraitTitlePaddingTop,
                0,
                0
            )
        }
    }

    /**
     * Returns the dialog height and also resizes the content container. Landscape uses a width of
     * 530dp and a height of min(343dp, screen height minus 16dp), so a 300dp-tall screen gives
     * 284dp. Portrait uses a height of 448dp and a width of min(343dp, screen width minus 16dp),
     * and returns 448dp plus 80dp, which is 528dp.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        return if (isLandscape) {
            val contentWidth = landscapeWid
            val contentHeight = min(
                landscapeHei,
                UIUtils.getScreenHeight() - spaceSize4Screen
            )

            llContentContainer?.let {
                // 横屏模式，固定宽度
                it.layoutParams = it.layoutParams?.apply {
                    width = contentWidth
                    height = contentHeight
                }
            }
            contentHeight
        } else {
            val contentHeight = portraitHei
            val contentWidth = min(
                portraitWid,
                UIUtils.getScreenWidth() - spaceSize4Screen
            )
            // 竖屏模式，弹窗高度为固定最大高度，宽度不超过屏幕宽度减去16dp
            llContentContainer?.let {
                it.layoutParams = it.layoutParams?.apply {
                    width = contentWidth
                    height = contentHeight
                }
            }
            // The window is 80dp taller than the content in portrait, where the close button sits
            // above the content.
            UIUtils.dp2px(80f) + contentHeight
        }
    }

    companion object {
        const val TAG = "DialogCNScanQRCodePay"

        private const val DEFAULT_POLLING_TIME_SECONDS = 5
        /**
         * 180000 ms is three minutes.
         */
        private const val DEFAULT_ORDER_EXPIRED_TIME_MILLIS = 180000L

        @JvmStatic
        fun newInstance(info: ScanQRCodePayInfo, purchaseEventParametersBean: XDGPurchaseEventParametersBean, callback: XDGPaymentCallback<Any>?): DialogCNScanQRCodePay {
            val f = DialogCNScanQRCodePay()
            val data = Bundle()
            data.putSerializable("info", info)
            data.putParcelable("purchaseEventParametersBean", purchaseEventParametersBean)
            f.arguments = data
            f.callback = callback
            return f
        }
    }
}

/*
 * Shows a checkout dialog for CN payments: it lists payment channels, lets the user pick one, and
 * starts the matching payment flow. onCreate builds the channel list from the payment-method
 * config, falling back to a single Alipay entry. initView reads the product and order from the
 * arguments, binds the labels and preselects a channel. It then sizes the window for the current
 * orientation, which also builds the channel rows. A channel click changes selectedPaymentMethod;
 * confirm hands that choice to a QR-code flow or a native pay task. The back key and the close
 * icon report a cancel result through the callback.
 */
package com.xd.intl.payment.ui.checkout

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.R
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.impl.CNPaymentComponent
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.intl.payment.ui.checkout.model.DisplayType
import com.xd.intl.payment.ui.checkout.model.PaymentMethodDisplayInfo
import com.xd.intl.payment.ui.checkout.model.map2DisplayInfo
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.wallet.XDGPaymentResult

import com.tds.common.isc.IscServiceManager

class CheckoutDialog : BaseDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_checkout
    }

    // 支付参数
    private var payDetailsParams: PayDetailsParams? = null
    /**
     * Read from the arguments in initView; every use is null-tolerant, falling back to an empty
     * name or a price of 0.
     */
    private var productSkuInfo: ProductSkuInfo? = null
    /**
     * Set only by newInstance through setPaymentCallback. The dialog sends it cancel results with
     * code 1 and passes it on to the payment components.
     */
    private var callback: XDGPaymentCallback<Any>? = null
    /**
     * Always one of the entries in paymentMethods, so updatePayChannelView can find the selected
     * row with ==. initView sets it, and a row click replaces it.
     */
    private var selectedPaymentMethod: PaymentMethodDisplayInfo? = null
    // UI
    private var llContentContainer: LinearLayout? = null
    private var llPayChannelContainer: LinearLayout? = null
    private var ivClose: ImageView? = null
    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null
    private var btnPayConfirm: Button? = null
    /**
     * Used as both width and height of each Space, so the same gap works in a horizontal or a
     * vertical row.
     */
    private val payChannelSpaceSize by lazy { UIUtils.dp2px(10f) }

    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    /**
     * Margin subtracted from the screen height in landscape and from the screen width in portrait,
     * so the content never spans the whole screen edge.
     */
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }

    /**
     * Never empty once setupPaymentMethods has run, because the fallback branch always adds one
     * entry; initView relies on this when it calls first().
     */
    private val paymentMethods = mutableListOf<PaymentMethodDisplayInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPaymentMethods()
    }

    /**
     * Each config is mapped with map2DisplayInfo. A config whose mapping throws is logged and
     * dropped, and so is every config when activity is null, because the let then yields null.
     */
    private fun setupPaymentMethods() {
        // Cleared first so a second onCreate rebuilds the list instead of appending duplicates.
        paymentMethods.clear()
        val configs = XDConfigManager.getInstance().paymentMethodConfigs
        val configUseablePays = configs.mapNotNull {
            kotlin.runCatching {
                activity?.let { activity -> it.map2DisplayInfo(activity) }
            }.getOrElse { e ->
                XDLogger.w(e.message)
                null
            }
        }
        if (configUseablePays.isEmpty()) {
            // Fallback when no config survives: the Alipay app entry if the app is installed,
            // otherwise a QR-code Alipay entry whose fourth argument is true.
            val fallbackPay = if (activity?.let { AlipayApiHelper.isAlipayInstalledNative(it) } == true) {
                PaymentMethodDisplayInfo("支付宝", R.drawable.icon_alipay, DisplayType.Alipay)
            } else {
                PaymentMethodDisplayInfo(
                    "支付宝扫码",
                    R.drawable.icon_alipay_scan,
                    DisplayType.AlipayQr,
                    true
                )
            }
            paymentMethods.add(fallbackPay)
        } else {
            paymentMethods.addAll(configUseablePays)
        }
    }

    /**
     * Reports the same cancel result as the close icon before the base class handles the back key.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
        super.onDialogBackPressed()
    }

    /**
     * The width and height passed in are ignored. The window always uses full width and the height
     * from adapterDialogHeight for the current orientation.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        val isLandscape = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        val dialogHeight = adapterDialogHeight(isLandscape)
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight)
    }

    override fun initView(view: View) {
        // as? leaves the field null when the key is missing or holds another type.
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo

        llContentContainer = view.findViewById(R.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R.id.ll_pay_channel_container)
        ivClose = view.findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
                dismissAllowingStateLoss()
            }
        }
        tvProductName = view.findViewById<TextView>(R.id.tv_product_name_title).apply {
            text = productSkuInfo?.productSkuName ?: ""
        }
        tvPrice = view.findViewById<TextView>(R.id.tv_price).apply {
            text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }
        btnPayConfirm = view.findViewById<Button>(R.id.btn_pay_confirm).apply {
            text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener {
                performCheckout()
            }
        }

        // Preselects the channel the user last chose, matched on pay type (app or QR-code alike).
        // If that channel is no longer offered, the first entry is used.
        var info = paymentMethods.find { it.displayType.payType == LocalCacheManager.getLastUserSelectedPayType() }
        // Cannot throw, since paymentMethods always holds at least one entry after onCreate.
        if (info == null) info = paymentMethods.first()
        selectedPaymentMethod = info

        val isLandscape = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        // Besides sizing the window, this call builds the channel rows through
        // updatePayChannelView, so the channels appear only from this point on.
        updateDialogSizeByOrientation(isLandscape)
    }

    /**
     * With no selection, or when the pay task cannot be built, nothing happens and the dialog stays
     * open. Otherwise the flow is started and the dialog is dismissed at once, and the result
     * reaches the caller through callback, not through this dialog.
     */
    private fun performCheckout() {
        selectedPaymentMethod?.let {
            // A QR-code entry goes to the scan flow and needs a non-null activity here. Other
            // entries need a pay task from getPayTask.
            if (it.useQrCode) {
                CNPaymentComponent.startScanQRCodePaymentProcess(
                    activity!!, payDetailsParams, productSkuInfo,
                    PayChannelTypeBean.generateByPayType(it.displayType.payType),
                    XDGPurchaseEventParametersBean(
                        payDetailsParams?.getGameOrderId(), payDetailsParams?.getProductId(),
                        StringUtils.toDouble(productSkuInfo?.salePrice), productSkuInfo?.currency, "1"
                    ),
                    callback
                )
            } else {
                // getPayTask rethrows only for CloudQuickPay, after a toast. Returning here skips
                // dismissAllowingStateLoss, so the user can pick another channel.
                val payTask = try {
                    getPayTask(it)
                } catch (e: Throwable) {
                    return
                }
                TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                    activity,
                    payTask,
                    payDetailsParams,
                    productSkuInfo,
                    callback
                )
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * Builds the purchase-event bean from the order, product, price as a double, currency, name
     * and channel, and attaches it to a task chosen by display type. App and QR variants of Alipay
     * or WeChat Pay get the same task class.
     */
    private fun getPayTask(paymentMethodDisplayInfo: PaymentMethodDisplayInfo): AbsPayTask {
        val purchaseEventParametersBean = ADPurchaseEventParamsBean(
            payDetailsParams?.getGameOrderId(),
            payDetailsParams?.getProductId(),
            StringUtils.toDouble(productSkuInfo?.salePrice),
            productSkuInfo?.currency,
            "1",
            productSkuInfo?.productSkuName ?: "",
            paymentMethodDisplayInfo.displayType.channel
        )
        return when(paymentMethodDisplayInfo.displayType) {
            DisplayType.Alipay, DisplayType.AlipayQr -> {
                val task = AlipayTaskImpl()
                task.setPurchaseEventParametersBean(purchaseEventParametersBean)
                task
            }
            DisplayType.WeChatPay, DisplayType.WeChatPayQr -> {
                val task = WechatPayTaskImpl()
                task.setPurchaseEventParametersBean(purchaseEventParametersBean)
                task
            }
            DisplayType.CloudQuickPay -> {
                try {
                    // The task comes from a service lookup by name. A failed lookup, a failed call
                    // or a result that is not an AbsPayTask all land in the catch below.
                    val task = IscServiceManager.service("XDPaymentUPPay").method("getUPPayTaskImpl").call() as AbsPayTask
                    task.setPurchaseEventParametersBean(purchaseEventParametersBean)
                    task
                } catch (e: Throwable) {
                    XDLogger.e("CloudQuickPay failed: ${e.message}")
                    ToastUtils.showShort(activity, "支付失败，请稍后再试")
                    // Rethrown so that performCheckout stops and leaves the dialog open.
                    throw e
                }
            }
        }
    }

    /**
     * Rebuilds every row from scratch on each call. A horizontal row is used in landscape and a
     * vertical list in portrait.
     */
    private fun updatePayChannelView() {
        llPayChannelContainer?.removeAllViews()
        val isLandscape = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        if (isLandscape) {
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else {
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }

        paymentMethods.forEachIndexed { index, paymentMethod ->
            val itemView =
                LayoutInflater.from(activity)
                    .inflate(R.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false).also {
                        it.findViewById<ImageView>(R.id.iv_pay_channel_logo)?.setImageResource(paymentMethod.icon)
                        it.findViewById<TextView>(R.id.tv_pay_channel_name)?.text = paymentMethod.displayName
                        it.findViewById<TextView>(R.id.tv_recommend_flag)?.visibility =
                            if (paymentMethod.isRecommend) View.VISIBLE else View.GONE
                        // Marks the preselected row and logs its channel again on every rebuild,
                        // so the logger always holds the current choice.
                        if (paymentMethod == selectedPaymentMethod) {
                            it.isSelected = true
                            PaymentLogger.getInstance().setPaymentProcessChooseChannel(paymentMethod.displayType.channel)
                        }
                        it.setOnClickListener { view ->
                            if (view.isSelected) return@setOnClickListener
                            llPayChannelContainer?.let { container ->
                                val count = container.childCount
                                // Walks every child, Space views included, and leaves only the
                                // clicked row selected.
                                for (i in 0 until count) {
                                    container.getChildAt(i).also { child ->
                                        child.isSelected = child == view
                                    }
                                }
                            }
                            selectedPaymentMethod = paymentMethod
                            PaymentLogger.getInstance().setPaymentProcessChooseChannel(paymentMethod.displayType.channel)
                            PaymentLogger.getInstance().changePayChannel(paymentMethod.displayType.channel)
                        }

                        val layoutParams = it.layoutParams
                        // In landscape, width 0 and weight 1 split the row evenly among the items.
                        // In portrait, each item takes the full width with no weight.
                        if (isLandscape) {
                            if (layoutParams is LinearLayout.LayoutParams) {
                                layoutParams.width = 0
                                layoutParams.weight = 1f
                            }
                        } else {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            if (layoutParams is LinearLayout.LayoutParams) {
                                layoutParams.weight = 0f
                            }
                        }
                        llPayChannelContainer?.addView(it)
                    }
            // Adds a gap between items but not after the last. Three methods give five children:
            // item, space, item, space, item.
            if (index != paymentMethods.size - 1) {
                llPayChannelContainer?.addView(
                    Space(activity),
                    ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize)
                )
            }
        }
    }

    private fun setPaymentCallback(callback: XDGPaymentCallback<Any>?) {
        this.callback = callback
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Takes the orientation from newConfig, because resources may not yet reflect the change.
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
    }

    /**
     * Resizes the window, moves the close icon and rebuilds the channel rows. In landscape the
     * icon sits to the end of the content, aligned to its top. In portrait it sits above the
     * content, aligned to its end. The other orientation's pair of rules is removed first, so only
     * one pair stays.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(isLandscape))

        (ivClose?.layoutParams as? RelativeLayout.LayoutParams)?.let {
            if (isLandscape) {
                it.removeRule(RelativeLayout.ALIGN_END)
                it.removeRule(RelativeLayout.ABOVE)
                llContentContainer?.let { container: LinearLayout ->
                    it.addRule(RelativeLayout.ALIGN_TOP, container.id)
                    it.addRule(RelativeLayout.END_OF, container.id)
                }
            } else {
                it.removeRule(RelativeLayout.ALIGN_TOP)
                it.removeRule(RelativeLayout.END_OF)
                llContentContainer?.let { container: LinearLayout ->
                    it.addRule(RelativeLayout.ALIGN_END, container.id)
                    it.addRule(RelativeLayout.ABOVE, container.id)
                }
            }
        }

        updatePayChannelView()
    }

    /**
     * Returns the window height and, as a side effect, sizes the content container. At 2 px per dp
     * with a 600 px screen height in landscape, the height is min(686, 600 − 32) = 568. In
     * portrait the content is 896 px tall and the window 896 + 160 = 1056, leaving room above the
     * content where the close icon sits.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        var dialogHeight = 0
        if (isLandscape) {
            dialogHeight = landscapeHei.coerceAtMost(UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.let {
                // If the container has no layout params yet, apply is skipped and the size is not
                // changed.
                it.layoutParams = it.layoutParams?.apply {
                    width = landscapeWid
                    height = dialogHeight
                }
            }
        } else {
            dialogHeight = portraitHei
            val w = portraitWid.coerceAtMost(UIUtils.getScreenWidth() - spaceSize4Screen)
            llContentContainer?.let {
                it.layoutParams = it.layoutParams?.apply {
                    width = w
                    height = dialogHeight
                }
            }
            dialogHeight = dialogHeight + UIUtils.dp2px(80f)
        }
        return dialogHeight
    }

    companion object {

        const val TAG = "CheckoutDialog"

        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"

        /**
         * The product and order travel in the arguments as Serializable. The callback is set
         * directly on the instance through setPaymentCallback.
         */
        @JvmStatic
        fun newInstance(params: PayDetailsParams, productSkuInfo: ProductSkuInfo, callback: XDGPaymentCallback<Any>?): CheckoutDialog {
            val args = Bundle()
            args.putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
            args.putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
            return CheckoutDialog().apply {
                arguments = args
                setPaymentCallback(callback)
            }
        }
    }
}

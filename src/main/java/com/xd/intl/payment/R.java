package com.xd.intl.payment;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon_alipay = 2131165327;
        public static int icon_alipay_scan = 2131165328;
        public static int icon_order_expired_tips = 2131165336;
        public static int icon_refund_warning_tips = 2131165342;
        public static int icon_union_pay = 2131165345;
        public static int icon_wechat_scan = 2131165348;
        public static int icon_wxpay = 2131165349;
        public static int logo_tap_payment = 2131165350;
        public static int selector_pay_channel_button_bg = 2131165366;
        public static int shape_bg_pay_method_recommend_flag = 2131165368;
        public static int shape_solid_fafafa_corner_top_6dp = 2131165370;
        public static int xdg_repay_button_bg = 2131165456;
        public static int xdg_shape_cn_pay_scan_qrcode_outline_1dp = 2131165459;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_pay_confirm = 2131230805;
        public static int containerWebView = 2131230839;
        public static int iv_close = 2131230887;
        public static int iv_ios_refund_warning_tips = 2131230894;
        public static int iv_pay_channel_logo = 2131230898;
        public static int iv_pay_qr_code = 2131230899;
        public static int ll_content_container = 2131230915;
        public static int ll_order_expired_tips = 2131230924;
        public static int ll_pay_channel_container = 2131230925;
        public static int ll_title_container = 2131230935;
        public static int ll_web_error = 2131230939;
        public static int netErrorTextView = 2131230944;
        public static int netErrorView = 2131230945;
        public static int orderIdTextView = 2131230957;
        public static int priceTextView = 2131230961;
        public static int repayTextView = 2131230970;
        public static int tv_cancel_button = 2131231060;
        public static int tv_confirm_button = 2131231063;
        public static int tv_content = 2131231064;
        public static int tv_error_tips = 2131231074;
        public static int tv_open_scan_pay_title = 2131231082;
        public static int tv_pay_channel_name = 2131231084;
        public static int tv_price = 2131231088;
        public static int tv_product_name_title = 2131231090;
        public static int tv_recommend_flag = 2131231092;
        public static int tv_title = 2131231103;
        public static int web_container = 2131231124;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_checkout = 2131427370;
        public static int dialog_cn_scan_qr_code_pay = 2131427371;
        public static int dialog_inline_web_pay = 2131427372;
        public static int dialog_payment_result_confirm = 2131427374;
        public static int xdg_dialog_web_pay_cn = 2131427431;
        public static int xdg_pay_item_cn_native_pay_channel = 2131427433;
        public static int xdg_pay_itemview_ios_refund_remind = 2131427434;
        public static int xdg_pay_itemview_refund_product = 2131427435;

        private layout() {
        }
    }

}

/*
 * Gson-mapped order record returned by the order query, with each snake_case JSON key bound
 * through SerializedName. DialogPaymentResultConfirm reads only orderStatus from it. Because the
 * class has only the implicit no-argument constructor, any numeric field whose key is missing
 * keeps 0 and any string field keeps null.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

public class InlineWebPayResultInfo {
    @SerializedName("id")
    public String id;

    /**
     * 商品id
     */
    @SerializedName("product_id")
    public String productId;

    @SerializedName("trade_id")
    public String tradeId;

    /**
     * 当前订单的货币
     */
    @SerializedName("currency")
    public String currency;

    /**
     * 用户实际支付的金额
     */
    @SerializedName("amount")
    public double amount;

    /**
     * DialogPaymentResultConfirm compares this without regard to case against paid, charged,
     * pending, applied and banned. Any other value, null included, is handled as a failed payment.
     */
    @SerializedName("order_status")
    public String orderStatus;
    /**
     * 执行被禁止操作订单之前的状态
     */
    @SerializedName("order_status_before_banned")
    public String orderStatusBeforeBanned;
    /**
     * 订单被禁止的原因
     */
    @SerializedName("banned_reason")
    public String bannedReason;
    /**
     * 相对应的第三方订单id
     */
    @SerializedName("third_order_id")
    public String thirdOrderId;

    /**
     * 游戏客户端id
     */
    @SerializedName("client_id")
    public String clientId;
    /**
     * 游戏方订单id
     */
    @SerializedName("game_order_id")
    public String gameOrderId;
    /**
     * 下单用户id
     */
    @SerializedName("user_id")
    public String userId;

    /**
     * 下单用户所在游戏服务器id
     */
    @SerializedName("game_server_id")
    public String gameServerId;
    /**
     * 下单用户所在游戏对应的角色id
     */
    @SerializedName("game_role_id")
    public String gameRoleId;
    /**
     * 扩展字段信息
     */
    @SerializedName("extra")
    public String extra;

    /**
     * 通知游戏方的状态
     */
    @SerializedName("game_notify_status")
    public String gameNotifyStatus;

    /**
     * 通知tapdb的状态
     */
    @SerializedName("tapdb_notify_status")
    public String tapdbNotifyStatus;

    /**
     * 当前的支付渠道
     */
    @SerializedName("channel")
    public String channel;

    /**
     * 当前订单的支付类型
     */
    @SerializedName("payment_type")
    public String paymentType;

    /**
     * 具体的支付类型
     */
    @SerializedName("sub_payment_type")
    public String subPaymentType;

    /**
     * 用户上报的ip地址
     */
    @SerializedName("ip_address")
    public String ipAddress;

    @SerializedName("sent_property")
    public String sentProperty;

    /**
     * 用户购买的平台
     */
    @SerializedName("platform")
    public String platform;

    @SerializedName("original_order_id")
    public String originalOrderId;

    /**
     * Declared as an int, so a missing key leaves it at 0. The same holds for subOrderType.
     */
    @SerializedName("order_type")
    public int orderType;

    @SerializedName("sub_order_type")
    public int subOrderType;

    @SerializedName("source_order_id")
    public String sourceOrderId;


    /**
     * 用户支付成功的时间
     */
    @SerializedName("order_pay_time")
    public long orderPayTime;

    @SerializedName("user_charge_status")
    public String userChargeStatus;

    /**
     * 本笔订单发货成功的时间
     */
    @SerializedName("order_charge_time")
    public long orderChargeTime;


    /**
     * 服务器生成订单时间
     */
    @SerializedName("order_create_time")
    public long orderCreateTime;
}

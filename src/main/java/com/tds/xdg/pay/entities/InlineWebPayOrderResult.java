/*
 * Gson-mapped result of placing an inline web order: the third-party payment URL, the order id and
 * a channel type. toString prints all three.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

public class InlineWebPayOrderResult {

    @SerializedName("url")
    public String thirdWebPayUrl;//三方的支付链接地址

    @SerializedName("order_id")
    public String  orderId;//TDS的下单id

    @SerializedName("channel_type")
    public String channelType;

    @Override
    public String toString() {
        return "InlineWebPayOrderResult{" +
                "thirdWebPayUrl='" + thirdWebPayUrl + '\'' +
                ", orderId='" + orderId + '\'' +
                ", channelType='" + channelType + '\'' +
                '}';
    }
}

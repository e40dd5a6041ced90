/*
 * Request body for the pay check call. Gson writes the fields under the snake_case names in the
 * annotations, so renaming a Java field leaves the JSON keys unchanged.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckPayParams implements Serializable {
    public String currency;
    @SerializedName("order_type")
    public int orderType;
    @SerializedName("order_id")
    public long orderId;
    @SerializedName("product_id")
    public String productId;

    public CheckPayParams(String currency, int orderType, long orderId, String productId) {
        this.currency = currency;
        this.orderType = orderType;
        this.orderId = orderId;
        this.productId = productId;
    }
}

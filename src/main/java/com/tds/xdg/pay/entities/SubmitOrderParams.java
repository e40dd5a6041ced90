/*
 * Request body for creating a server order after a Google Play purchase. It joins the store's
 * order id and token with the local order, product, currency and game-side details. Gson
 * serializes each field under its annotated snake_case key, and currency keeps its own name.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

public class SubmitOrderParams {
    @SerializedName("google_play_order_id")
    public String googlePlayOrderId;

    @SerializedName("google_play_token")
    public String googlePlayToken;

    @SerializedName("order_type")
    public int orderType;

    @SerializedName("sub_order_type")
    public int subOrderType;

    @SerializedName("order_id")
    public long orderId;

    @SerializedName("product_id")
    public String productId;

    public String currency;

    @SerializedName("game_order_id")
    public String gameOrderId;

    @SerializedName("game_server_id")
    public String gameServerId;

    @SerializedName("game_ext")
    public String gameExt;

    @SerializedName("game_role_id")
    public String gameRoleId;

    /**
     * Takes every field by position. orderType and subOrderType are adjacent ints, and several
     * Strings follow one another, so swapped arguments still compile. orderId comes after
     * subOrderType in this order.
     */
    public SubmitOrderParams(
            final String googlePlayOrderId,
            final String googlePlayToken,
            final int orderType,
            final int subOrderType,
            final long orderId,
            final String productId,
            final String currency,
            final String gameOrderId,
            final String gameServerId,
            final String gameExt,
            final String gameRoleId) {

        this.googlePlayOrderId = googlePlayOrderId;
        this.googlePlayToken = googlePlayToken;
        this.orderType = orderType;
        this.orderId = orderId;
        this.subOrderType = subOrderType;
        this.productId = productId;
        this.currency = currency;
        this.gameOrderId = gameOrderId;
        this.gameServerId = gameServerId;
        this.gameExt = gameExt;
        this.gameRoleId = gameRoleId;
    }
}

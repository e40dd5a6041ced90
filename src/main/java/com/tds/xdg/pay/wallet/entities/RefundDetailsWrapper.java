/*
 * Groups a list of refund entries with a user id and a String-to-String map. Gson maps the user_id
 * and list keys, while skuPriceMap keeps its own name. The two-argument constructor leaves userId
 * null.
 */
package com.tds.xdg.pay.wallet.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class RefundDetailsWrapper {
    @SerializedName("user_id")
    public String userId;

    @SerializedName("list")
    public List<RefundDetails> refundDetailsList;

    public Map<String, String> skuPriceMap;

    public RefundDetailsWrapper(List<RefundDetails> refundDetailsList, Map<String, String> skuPriceMap) {
        this.refundDetailsList = refundDetailsList;
        this.skuPriceMap = skuPriceMap;
    }

    public RefundDetailsWrapper(String userId, List<RefundDetails> refundDetailsList, Map<String,String> skuPriceMap) {
        this.userId = userId;
        this.refundDetailsList = refundDetailsList;
        this.skuPriceMap = skuPriceMap;
    }
}

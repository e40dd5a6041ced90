/*
 * Copies the details of a Play Billing SkuDetails into a plain object with public fields. A
 * Builder made from a SkuDetails calls each getter once. build hands the builder to the private
 * constructor, which copies every value across. Both constructors of the outer class are private,
 * so the Builder is the only way to create one.
 */
package com.tds.xdg.pay.wallet.entities;

import com.android.billingclient.api.SkuDetails;

public class TDSGlobalSkuDetails {

    public String description;

    public String freeTrialPeriod;

    public String iconUrl;

    public String introductoryPrice;

    public long introductoryPriceAmountMicros;

    public int introductoryPriceCycles;

    /**
     * The raw JSON text of the product, as returned by getOriginalJson.
     */
    public String originJson;

    public String originPrice;

    public long originPriceAmountMicors;

    public String price;

    /**
     * Micros amounts are the price multiplied by one million and stored as a long, so a price of
     * 1.99 is held as 1990000.
     */
    public long priceAmountMicros;

    public String priceCurrencyCode;

    public String productId;

    public String subscriptionPeroid;

    public String title;

    public String type;

    public static class Builder {

        private String description;

        private String freeTrialPeriod;

        private String iconUrl;

        private String introductoryPrice;

        private long introductoryPriceAmountMicros;

        private int introductoryPriceCycles;

        private String originJson;

        private String originPrice;

        private long originPriceAmountMicors;

        private String price;

        private long priceAmountMicros;

        private String priceCurrencyCode;

        private String productId;

        private String subscriptionPeroid;

        private String title;

        private String type;

        /**
         * The no-argument Builder is private, so every builder starts from a SkuDetails.
         */
        private Builder() {
        }

        /**
         * Reads all values once at construction. The Builder has no setters, so build always
         * copies exactly what the SkuDetails reported.
         */
        public Builder(SkuDetails s) {
            description = s.getDescription();
            freeTrialPeriod = s.getFreeTrialPeriod();
            iconUrl = s.getIconUrl();
            introductoryPrice = s.getIntroductoryPrice();
            introductoryPriceAmountMicros = s.getIntroductoryPriceAmountMicros();
            introductoryPriceCycles = s.getIntroductoryPriceCycles();
            originJson = s.getOriginalJson();
            originPrice = s.getOriginalPrice();
            originPriceAmountMicors = s.getOriginalPriceAmountMicros();
            price = s.getPrice();
            priceAmountMicros = s.getPriceAmountMicros();
            priceCurrencyCode = s.getPriceCurrencyCode();
            productId = s.getSku();
            subscriptionPeroid = s.getSubscriptionPeriod();
            title = s.getTitle();
            this.type = s.getType();
        }

        public TDSGlobalSkuDetails build() {
            return new TDSGlobalSkuDetails(this);
        }
    }

    private TDSGlobalSkuDetails() {
    }

    /**
     * Copies each builder field into the matching public field; the fields remain writable
     * afterwards.
     */
    private TDSGlobalSkuDetails(TDSGlobalSkuDetails.Builder b) {
        description = b.description;
        freeTrialPeriod = b.freeTrialPeriod;
        iconUrl = b.iconUrl;
        introductoryPrice = b.introductoryPrice;
        introductoryPriceAmountMicros = b.introductoryPriceAmountMicros;
        introductoryPriceCycles = b.introductoryPriceCycles;
        originJson = b.originJson;
        originPrice = b.originPrice;
        originPriceAmountMicors = b.originPriceAmountMicors;
        price = b.price;
        priceAmountMicros = b.priceAmountMicros;
        priceCurrencyCode = b.priceCurrencyCode;
        productId = b.productId;
        subscriptionPeroid = b.subscriptionPeroid;
        title = b.title;
        type = b.type;
    }
}

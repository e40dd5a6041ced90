/*
 * Gives callers one product shape whichever billing API answered. Each newBuilder overload copies
 * one library object's fields straight into a fresh instance held by a Builder, and build hands
 * that instance back. The getters are the only read path and there are no setters, so the values
 * are fixed once newBuilder returns. The price lives in a nested offer object, which is null when
 * the source had no one-time offer.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * A Google Play product as the SDK answers it, built from either billing API's details.
 */
public class GoogleProductDetails {
    private String productId;
    private String productType;
    private String title;
    private String name;
    private String description;
    private GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public GoogleOneTimePurchaseOfferDetails getGoogleOneTimePurchaseOfferDetails() {
        return googleOneTimePurchaseOfferDetails;
    }

    /**
     * Copies a ProductDetails, whose one-time offer is null for products that have none, such as
     * subscriptions; googleOneTimePurchaseOfferDetails then stays null, so callers must check it
     * before reading a price.
     */
    public static Builder newBuilder(ProductDetails details) {
        Builder builder = new Builder();
        builder.product.productId = details.getProductId();
        builder.product.productType = details.getProductType();
        builder.product.title = details.getTitle();
        builder.product.name = details.getName();
        builder.product.description = details.getDescription();
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        if (offer != null) {
            builder.product.googleOneTimePurchaseOfferDetails = new GoogleOneTimePurchaseOfferDetails(
                    offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
        }
        return builder;
    }

    /**
     * Copies a SkuDetails and always creates an offer object; name is filled from the title, so
     * getName and getTitle return the same text for this source.
     */
    public static Builder newBuilder(SkuDetails details) {
        Builder builder = new Builder();
        builder.product.productId = details.getSku();
        builder.product.productType = details.getType();
        builder.product.title = details.getTitle();
        builder.product.name = details.getTitle();
        builder.product.description = details.getDescription();
        builder.product.googleOneTimePurchaseOfferDetails = new GoogleOneTimePurchaseOfferDetails(
                details.getPrice(), details.getPriceAmountMicros(), details.getPriceCurrencyCode());
        return builder;
    }

    /**
     * Has no setters: the newBuilder overloads write the product fields directly, and build
     * returns the same instance on every call.
     */
    public static class Builder {
        private final GoogleProductDetails product = new GoogleProductDetails();

        public GoogleProductDetails build() {
            return product;
        }
    }

    /**
     * priceAmountMicros is the price times one million, so a formattedPrice showing 1.99 pairs
     * with 1990000 in priceCurrencyCode.
     */
    public static class GoogleOneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        public GoogleOneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}

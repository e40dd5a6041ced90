/*
 * Public mutable fields are filled from the server list; Serializable lets an instance travel
 * inside a Bundle or Intent.
 */
package com.xd.intl.payment.entities;

/**
 * A product as the game's payment server lists it (name, sale price, currency).
 */
public class ProductSkuInfo implements java.io.Serializable {
    public String productSkuCode;
    public String productSkuName;
    public String salePrice;
    public String price;
    public String currency;
    public String region;
}

/*
 * Public mutable fields are filled from the server reply; amounts and prices stay strings, as
 * sent.
 */
package com.xd.intl.payment.entities;

/**
 * A refunded order the player has to pay back; platform 2 is Google Play.
 */
public class RefundDetails {
    public String tradeNo;
    public String productId;
    public String productName;
    public String currency;
    public String refundAmount;
    public int platform;
    public String price;
}

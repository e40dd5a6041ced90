/*
 * Holds the product key, country, channel and payment type as strings.
 */
package com.tds.xdg.pay.entities;

public class InlineWebPayJsCallbackParams {
    public String product_key;
    public String country;
    public String channel;
    public String payment_type;
}

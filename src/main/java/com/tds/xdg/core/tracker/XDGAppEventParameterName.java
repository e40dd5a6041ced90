/*
 * Map keys for purchase parameters: trackPurchaseEvent writes them, and the AppsFlyer and Adjust
 * paths in TrackerManager read them back.
 */
package com.tds.xdg.core.tracker;

public class XDGAppEventParameterName {

    public static final String EVENT_PARAM_ORDER_ID = "xdg_key_order_id";
    public static final String EVENT_PARAM_PRODUCT_ID = "xdg_key_product_id";
    public static final String EVENT_PARAM_REVENUE = "xdg_key_revenue";
    public static final String EVENT_PARAM_CURRENCY = "xdg_key_currency";
    public static final String EVENT_PARAM_QUANTITY = "xdg_key_quantity";

}

// Stand-in for Adjust's AdjustEvent (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEventToken() {
        return eventToken;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Any non-empty token passes, while the real AdjustEvent also requires a six-character event
     * token.
     */
    public boolean isValid() {
        return eventToken != null && !eventToken.isEmpty()
                && (revenue == null || (revenue >= 0 && currency != null && !currency.isEmpty()));
    }
}

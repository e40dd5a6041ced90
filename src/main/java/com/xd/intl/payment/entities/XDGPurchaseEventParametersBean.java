/*
 * Lets purchase event values cross Android component boundaries. writeToParcel writes the five
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order into the public constructor. All fields are final, so the values are fixed once
 * built.
 */
package com.xd.intl.payment.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a finished purchase reports to the trackers: order, product, revenue, currency, quantity.
 */
public class XDGPurchaseEventParametersBean implements Parcelable {
    private final String orderID;
    private final String productID;
    private final double revenue;
    private final String currency;
    private final String quantity;

    public XDGPurchaseEventParametersBean(String orderID, String productID, double revenue, String currency, String quantity) {
        this.orderID = orderID;
        this.productID = productID;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }

    protected XDGPurchaseEventParametersBean(Parcel in) {
        // Java evaluates arguments left to right, so the reads run string, string, double, string,
        // string, matching writeToParcel; reordering either side shifts every later field.
        this(in.readString(), in.readString(), in.readDouble(), in.readString(), in.readString());
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getQuantity() {
        return quantity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderID);
        dest.writeString(productID);
        dest.writeDouble(revenue);
        dest.writeString(currency);
        dest.writeString(quantity);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * The Parcelable contract finds this public static CREATOR by name to rebuild instances and
     * arrays.
     */
    public static final Creator<XDGPurchaseEventParametersBean> CREATOR = new Creator<XDGPurchaseEventParametersBean>() {
        @Override
        public XDGPurchaseEventParametersBean createFromParcel(Parcel in) {
            return new XDGPurchaseEventParametersBean(in);
        }

        @Override
        public XDGPurchaseEventParametersBean[] newArray(int size) {
            return new XDGPurchaseEventParametersBean[size];
        }
    };
}

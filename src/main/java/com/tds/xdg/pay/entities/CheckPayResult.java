/*
 * Gson-mapped reply of the pay check call. The wait_time key fills waitTime, and the other fields
 * match by name.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckPayResult implements Serializable {
    public int status;
    public String title;
    public String msg;
    @SerializedName("wait_time")
    public long waitTime;
}

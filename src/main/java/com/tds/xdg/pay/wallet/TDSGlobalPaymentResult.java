/*
 * Payment outcome made of an int code and a message, which Gson maps to the key error_msg.
 */
package com.tds.xdg.pay.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TDSGlobalPaymentResult implements Serializable {

    public final int code;

    @SerializedName("error_msg")
    public final String debugMessage;


    public TDSGlobalPaymentResult(int code, String message) {
        this.code = code;
        this.debugMessage = message;
    }

    /**
     * This private no-argument form sets code to Integer.MIN_VALUE and the message to an empty
     * string.
     */
    private TDSGlobalPaymentResult() {
        this.code = Integer.MIN_VALUE;
        this.debugMessage = "";
    }
}

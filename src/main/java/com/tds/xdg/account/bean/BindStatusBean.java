/*
 * Gson target holding one flag from the server's bind or unbind answer. It is false when the field
 * is absent.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer to a bind or unbind: whether it took effect.
 */
public class BindStatusBean {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}

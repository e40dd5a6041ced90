/*
 * Runtime exception carrying a numeric code and a message, with Gson names so it can be filled
 * from JSON holding "code" and "error_msg" fields. getMessage never returns null: a null or empty
 * msg gives "".
 */
package com.tds.xdg.architecture.models.error;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TDSGlobalError extends RuntimeException implements Serializable {

    @SerializedName("code")
    private int code;

    @SerializedName("error_msg")
    private String msg;

    public TDSGlobalError() {
        code = -1;
        msg = "";
    }

    /**
     * msg stays null here, so getMessage still yields "" but toString prints msg='null'.
     */
    public TDSGlobalError(int code) {
        this.code = code;
    }

    public TDSGlobalError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(msg))
            return msg;
        return "";
    }


    public int getCode() {
        return code;
    }

    @NonNull
    @Override
    public String toString() {
        return "TdsServerError{" +
                "resultCode=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}

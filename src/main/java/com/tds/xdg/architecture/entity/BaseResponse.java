/*
 * Generic response shape with a success flag and a payload field of type T.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("")
    public boolean success;

    T data;

}

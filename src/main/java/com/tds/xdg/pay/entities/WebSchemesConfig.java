/*
 * Gson-mapped list of scheme strings read from the "intentSchemes" key. The list stays null when
 * that key is absent.
 */
package com.tds.xdg.pay.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebSchemesConfig {
    @SerializedName("intentSchemes")
    public List<String> intentSchemes;
}

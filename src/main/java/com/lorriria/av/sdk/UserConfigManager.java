/*
 * Reads a string setting by key through native code, handing defValue along with it;
 * KEY_HTTP_USER_AGENT names one such key.
 */
package com.lorriria.av.sdk;

public class UserConfigManager
{
    public final static String KEY_HTTP_USER_AGENT = "HttpUserAgent";

    public static native String nativeGetValue(String key, String defValue);
    public static String getValue(String key, String defValue)
    {
        return nativeGetValue(key, defValue);
    }
}

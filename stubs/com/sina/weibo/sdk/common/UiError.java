// Stand-in for the Weibo open SDK (com.sina.weibo.sdk). The served one (io.github.sinaweibosdk:core)
// loads an Android native library when the app registers, which cannot run on this JVM host:
// an error Weibo reports.
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

/*
 * Built from a code and message, or from a server NetworkError whose business code, message,
 * detail and data map it copies. The two-argument form uses the message as the detail too.
 */
package com.xd.intl.common.base;

import com.xd.intl.common.net.NetworkError;

import java.util.Map;

/**
 * The SDK's error: a code, a message for the player and a detail for the developer. A Throwable,
 * so it also ends an Rx chain.
 */
public class XDGError extends Exception {
    private final int code;
    private final String detailDebugMsg;
    /**
     * Set only by the NetworkError constructor or the setter; null otherwise.
     */
    private Map<String, Object> errorDataMap;

    public XDGError(int code, String message) {
        this(code, message, message);
    }

    public XDGError(int code, String message, String detailDebugMsg) {
        super(message);
        this.code = code;
        this.detailDebugMsg = detailDebugMsg;
    }

    public XDGError(NetworkError networkError) {
        this(networkError.getBizCode(), networkError.getMessage(), networkError.getDetail());
        this.errorDataMap = networkError.getErrorDataMap();
    }

    public int getCode() {
        return code;
    }

    public String getDetailDebugMsg() {
        return detailDebugMsg;
    }

    public Map<String, Object> getErrorDataMap() {
        return errorDataMap;
    }

    public void setErrorDataMap(Map<String, Object> errorDataMap) {
        this.errorDataMap = errorDataMap;
    }

    @Override
    public String toString() {
        // For example, error 1028 with message "x" prints as XDGError{code=1028, message='x',
        // detailDebugMsg='x'}.
        return "XDGError{code=" + code + ", message='" + getMessage() + "', detailDebugMsg='" + detailDebugMsg + "'}";
    }
}

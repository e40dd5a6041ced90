/*
 * Holds a code and a debug message that cannot change. toString prints both and quotes the
 * message, for example XDGPaymentResult{code=1, debugMessage='x'}.
 */
package com.xd.intl.payment.wallet;

/**
 * The result every payment callback gets: code 0 for success, any other code with a debug message.
 */
public class XDGPaymentResult {
    public final int code;
    public final String debugMessage;

    public XDGPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "XDGPaymentResult{code=" + code + ", debugMessage='" + debugMessage + "'}";
    }
}

/*
 * An unchecked exception, so it can pass through Observable chains without throws clauses. Callers
 * branch on getResultCode, the billing response code, rather than parsing the message.
 */
package com.tds.xdg.pay.wallet.google.exceptions;

/**
 * A step of the billing pay flow that did not end OK, with the billing response code it ended
 * with.
 */
public class PayFlowException extends RuntimeException {

    private final int resultCode;

    public PayFlowException(int resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}

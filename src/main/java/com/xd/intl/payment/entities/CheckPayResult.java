/*
 * Public mutable fields are filled from the reply, and a field the reply leaves out keeps its Java
 * default: null for Strings and 0 for numbers, so paymentEnvCode is then not the sandbox value 1.
 */
package com.xd.intl.payment.entities;

/**
 * The server's answer to creating an order: the SDK order number, the pay page (or QR-code
 * content), whether the order runs in the payment sandbox (paymentEnvCode 1), and for a QR-code
 * order the polling interval in seconds and the expiry time in milliseconds.
 */
public class CheckPayResult {
    public String tradeNo;
    public String payUrl;
    public int paymentEnvCode;
    public int pollingTime;
    public long timeExpire;
}

package com.xd.intl.payment.entities;

/**
 * The server's answer to creating an order: the SDK order number, the pay page for native pay
 * and whether the order runs in the payment sandbox (paymentEnvCode 1).
 */
public class CheckPayResult {
    public String tradeNo;
    public String payUrl;
    public int paymentEnvCode;
}

/*
 * Declares an unchecked exception with no message or extra fields.
 */
package com.tds.xdg.pay.wallet.exceptions;

public class NoPaymentCallbackException extends RuntimeException {
}

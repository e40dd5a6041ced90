/*
 * Declares no members and serves only as a type.
 */
package com.tds.xdg.pay.wallet;

public interface GooglePayServiceStatus {
}

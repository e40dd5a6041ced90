/*
 * Declares an empty result type with no fields or methods.
 */
package com.tds.xdg.pay.wallet.entities;

public class RestoreResult {
}

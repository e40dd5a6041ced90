/*
 * Reply of the order-create call: a status code and a numeric id.
 */
package com.tds.xdg.pay.entities;

public class SubmitOrderResult {
    public int status;
    public long id;
}

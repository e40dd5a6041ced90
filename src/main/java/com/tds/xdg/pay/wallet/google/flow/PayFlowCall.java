/*
 * Contract for one billing operation: start it with a callback, copy it per use, or cancel it.
 */
package com.tds.xdg.pay.wallet.google.flow;

/**
 * 描述：实际进行操作调用的接口
 */
public interface PayFlowCall<T> extends Cloneable {
    void enqueue(PayFlowCallback<T> callback);
    PayFlowCall<T> clone();
    void cancel();
}

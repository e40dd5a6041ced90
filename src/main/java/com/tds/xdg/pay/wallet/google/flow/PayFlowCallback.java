/*
 * Receives one billing operation's outcome: a result on success, or a code and message on failure.
 */
package com.tds.xdg.pay.wallet.google.flow;

/**
 * 描述：实际操作的回调
 */
public interface PayFlowCallback<T> {
    void onSuccess(final PayFlowArbiter.PayFlowResult<T> result);

    void onFail(final int code, final String message);
}

// Stand-in for TapTap's reactive library (com.tds.common.reactor.exceptions): the failure a flow
// reports to its listener.
package com.tds.common.reactor.exceptions;

public class FlowException extends RuntimeException {
    public FlowException(String message) {
        super(message);
    }

    public FlowException(String message, Throwable cause) {
        super(message, cause);
    }
}

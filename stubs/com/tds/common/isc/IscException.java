// Stand-in for TapTap's inter-service calls (com.tds.common.isc): a service or method that is not
// there, arguments it does not take, or a failure inside the called method.
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for TapTap's cloud storage client (com.tapsdk.lc.LCException): a failed cloud call; its
// message leads with the code.
package com.tapsdk.lc;

public class LCException extends Exception {
    public LCException(int code, String message) {
        // The code survives only inside the message. The SDK's LCException also exposes it through
        // getCode, which this stub lacks.
        super("(" + code + ") " + message);
    }
}

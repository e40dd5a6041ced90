/*
 * Pairs an HTTP response with a delay value; both are final and set only by the constructor.
 */
package com.tds.xdg.core.entities;

import com.taptap.skynet.okhttp3.Response;

public class CheckNetworkResponse {

    public final Response response;

    public final long delay;

    public CheckNetworkResponse(Response response, long delay) {
        this.response = response;
        this.delay = delay;
    }
}

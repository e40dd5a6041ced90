// Stand-in for TapTap's tracker (com.tds.common.tracker.model): the fields of a network-state event.
package com.tds.common.tracker.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateModel {
    private int httpCode;
    private String sessionId;
    private long delay;
    private String host;

    public NetworkStateModel withHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    public NetworkStateModel withSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public NetworkStateModel withDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetworkStateModel withHost(String host) {
        this.host = host;
        return this;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("http_code", httpCode).put("session_id", sessionId)
                .put("delay", delay).put("host", host);
    }
}

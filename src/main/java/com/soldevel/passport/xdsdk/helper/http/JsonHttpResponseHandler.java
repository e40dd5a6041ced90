/*
 * Overrides the text success callback and the failure path to parse bodies as JSON and dispatch
 * them to typed callbacks. On the success path, a parse error becomes a failure. On the failure
 * path, a body that is not JSON falls back to the plain-text callback.
 */
package com.soldevel.passport.xdsdk.helper.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the answer as JSON: an object or array body goes to the matching onSuccess/onFailure;
 * a body that is neither goes to onFailure(Throwable, String).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
    }

    public void onFailure(Throwable e, JSONArray errorResponse) {
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        // Runs on the main thread, since the posted success runnable calls it.
        Object json;
        try {
            json = parse(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            // Arrays go to the one-argument callback; only objects receive the status code.
            onSuccess((JSONArray) json);
        } else {
            // Reached for an empty body, where parse returns null, or for a bare value such as a
            // number or string. For example, a body of 42 fails with "Unexpected type
            // java.lang.Integer".
            onFailure(new JSONException("Unexpected type " + (json == null ? "null" : json.getClass().getName())), content);
        }
    }

    @Override
    void sendFailure(final Throwable error, final byte[] body) {
        // Replaces the base failure path entirely so the body can be parsed before dispatch. The
        // parse therefore also happens on the main thread.
        postToMain(new Runnable() {
            public void run() {
                String content = body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
                Object json = null;
                try {
                    json = content == null ? null : parse(content);
                } catch (JSONException e) {
                    // not JSON: reported as text below
                }
                if (json instanceof JSONObject) {
                    onFailure(error, (JSONObject) json);
                } else if (json instanceof JSONArray) {
                    onFailure(error, (JSONArray) json);
                } else {
                    onFailure(error, content);
                }
            }
        });
    }

    private static Object parse(String content) throws JSONException {
        String text = content.trim();
        // Blank text yields null rather than an exception, and callers treat null as an unexpected
        // type.
        if (text.isEmpty()) return null;
        return new JSONTokener(text).nextValue();
    }
}

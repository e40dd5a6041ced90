/*
 * Overrides only the success path. The body bytes are passed on unchanged, but only after the
 * response's Content-Type matches an entry of the allowed list.
 */
package com.soldevel.passport.xdsdk.helper.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Receives a binary answer (an image) whose content type is one of the allowed ones; any other
 * type is a failure.
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
    private final String[] allowedTypes;

    public BinaryHttpResponseHandler(String[] allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    public void onSuccess(byte[] binaryData) {
    }

    @Override
    void sendSuccess(int status, HttpResponse response, final byte[] body) {
        Header type = response.getFirstHeader("Content-Type");
        String contentType = type == null ? "" : type.getValue();
        for (String allowed : allowedTypes) {
            // The match is by prefix, so an allowed "image/png" also accepts "image/png;
            // charset=...". A missing header becomes the empty string, which matches only an empty
            // allowed entry.
            if (contentType.startsWith(allowed)) {
                postToMain(new Runnable() {
                    public void run() {
                        onSuccess(body);
                    }
                });
                return;
            }
        }
        sendFailure(new IllegalStateException("Content type not allowed: " + contentType), null);
    }
}

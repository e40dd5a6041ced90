/*
 * Wraps a billing response code together with a readable message that always carries IabHelper's
 * description of that code. Callers test isSuccess or isFailure instead of comparing codes
 * themselves.
 */
package com.soldevel.passport.sdk.billing;

/**
 * The outcome of a billing operation: the response code (0 is success; negative codes are the
 * helper's own errors) and its message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message becomes only the code's description. Any other message gets the
        // description appended in parentheses, e.g. "Purchase failed" with code 1 reads "Purchase
        // failed (response: <description of 1>)".
        mMessage = (message == null || message.trim().length() == 0)
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}

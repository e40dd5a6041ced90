// Stand-in for the LINE SDK's LineLoginResult (com.linecorp.linesdk:linesdk).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;
    private final String errorMessage;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineCredential lineCredential,
                    String errorMessage) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
        this.errorMessage = errorMessage;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    /**
     * The SDK reports errors as a LineApiError from getErrorData, not this string.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}

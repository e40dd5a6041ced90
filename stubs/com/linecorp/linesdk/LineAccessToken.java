// Stand-in for the LINE SDK's LineAccessToken (com.linecorp.linesdk:linesdk).
package com.linecorp.linesdk;

/**
 * Unlike the SDK's, has no getEstimatedExpirationTimeMillis (issue time plus expiry).
 */
public final class LineAccessToken {
    private final String tokenString;
    private final long expiresInMillis;
    private final long issuedClientTimeMillis;

    public LineAccessToken(String tokenString, long expiresInMillis, long issuedClientTimeMillis) {
        this.tokenString = tokenString;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientTimeMillis = issuedClientTimeMillis;
    }

    public String getTokenString() {
        return tokenString;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public long getIssuedClientTimeMillis() {
        return issuedClientTimeMillis;
    }
}

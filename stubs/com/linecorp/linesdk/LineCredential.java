// Stand-in for the LINE SDK's LineCredential (com.linecorp.linesdk:linesdk).
package com.linecorp.linesdk;

import java.util.List;

public final class LineCredential {
    private final LineAccessToken accessToken;
    private final List<Scope> scopes;

    public LineCredential(LineAccessToken accessToken, List<Scope> scopes) {
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }

    public List<Scope> getScopes() {
        return scopes;
    }
}

// Stand-in for the Kakao SDK (com.kakao.auth.ApiResponseCallback): the answer of a Kakao API call.
package com.kakao.auth;

import com.kakao.network.ErrorResult;

public abstract class ApiResponseCallback<T> {
    public abstract void onSuccess(T result);

    public void onFailure(ErrorResult errorResult) {
    }

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    /** Called after the answer, whatever it was. */
    public void onDidEnd() {
    }
}

// Stand-in for TapTap's repackaged OkHttp 3 Call; hands on to okhttp3.Call.
package com.taptap.skynet.okhttp3;

import java.io.IOException;

public final class Call {

    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    public Response execute() throws IOException {
        okhttp3.Response response = call.execute();
        // Closes the body here, unlike OkHttp's execute.
        response.close();
        return new Response(response);
    }
}

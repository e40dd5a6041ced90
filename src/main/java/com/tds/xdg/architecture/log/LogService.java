/*
 * Declares a reactive HTTP POST that sends a prepared request body to the log-store track path.
 */
package com.tds.xdg.architecture.log;

import com.taptap.reactor.Observable;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.POST;

public interface LogService {
    @POST("/logstores/tds-sdk-logs/track")
    Observable<String> uploadLog(@Body RequestBody requestBody);
}

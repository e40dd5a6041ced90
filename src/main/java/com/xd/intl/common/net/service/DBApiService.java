/*
 * Declares the ad-event report calls: check a status, fetch the events still to report and post
 * their completion, each as a Retrofit Observable.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.bean.ADNeedReportEventData;
import com.xd.intl.common.bean.ADReportCompleteParams;
import com.xd.intl.common.bean.ADReportCompleteResult;
import com.xd.intl.common.bean.CheckADReportStatus;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The ads-report endpoints of the data service.
 */
public interface DBApiService {
    /**
     * Retrofit omits a query parameter whose value is null; the client id goes out as "client_id".
     */
    @GET("/ad/v1/check")
    Observable<CheckADReportStatus> checkClientReportEvent(@Query("user_id") String userId,
                                                           @Query("type") String type,
                                                           @Query("client_id") String tapClientId);

    @GET("/ad/v1/events")
    Observable<ADNeedReportEventData> getNeedReportEvents(@Query("user_id") String userId,
                                                          @Query("client_id") String tapClientId);

    /**
     * The params object is serialised to the JSON body by the Retrofit converter.
     */
    @POST("/ad/v1/complete")
    Observable<ADReportCompleteResult> reportEventComplete(@Body ADReportCompleteParams params);
}

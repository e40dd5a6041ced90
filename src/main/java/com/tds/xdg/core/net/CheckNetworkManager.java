/*
 * Probes the API hosts and reports each result to the tracker, at most once per instance;
 * getInstance always returns the same one. checkNetwork picks the host list, makes one session id
 * shared by every probe, and starts doCheck for each host. doCheck runs the checkServer request on
 * the io scheduler and turns its success or error into a NetworkStateModel event. The probes run
 * asynchronously, so checkNetwork returns before any result is tracked.
 */
package com.tds.xdg.core.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.schedulers.Scheduler;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.entities.CheckNetworkResponse;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CheckNetworkManager {
  public static CheckNetworkManager getInstance() {
    return Holder.INSTANCE;
  }

  private OkHttpClient okHttpClient = null;

  /**
   * The client is created lazily on first use, which happens on an io thread when the first probe
   * runs.
   */
  private OkHttpClient getApiClient() {
    if (okHttpClient == null) {
      okHttpClient = new OkHttpClient();
    }
    return okHttpClient;
  }

  private Observable<CheckNetworkResponse> checkServer(final String host) {
    return Observable.create(new Observable.OnSubscribe<CheckNetworkResponse>() {
      @Override public void call(Subscriber<? super CheckNetworkResponse> subscriber) {
        // Each subscription sends a GET to host plus "/api/v1/network". The delay is the time
        // around execute(), measured with elapsedRealtime so wall-clock changes don't skew it.
        HttpUrl httpUrl = HttpUrl.parse(host + "/api/v1/network");
        Request request = new Request.Builder().url(httpUrl).build();
        long start = SystemClock.elapsedRealtime();
        try {
          Response rsp = getApiClient().newCall(request).execute();
          long end = SystemClock.elapsedRealtime();
          subscriber.onNext(new CheckNetworkResponse(rsp, end - start));
        } catch (Exception e) {
          // Failures from execute() reach onError, which doCheck tracks with code 9999.
          subscriber.onError(e);
        }
      }
    });
  }

  private final Scheduler singleThreadScheduler =
      Schedulers.from(Executors.newSingleThreadExecutor());

  private void doCheck(final String sessionId, final String server) {
    checkServer(server).subscribeOn(Schedulers.io())
        .subscribe(new Action1<CheckNetworkResponse>() {
          @Override public void call(CheckNetworkResponse rsp) {
            TdsTrackerManager.getInstance()
                .withTrackerType(2)
                .withNetworkStateModel(new NetworkStateModel().withHttpCode(rsp.response.code())
                    .withSessionId(sessionId)
                    .withDelay(rsp.delay)
                    .withHost(server))
                .track();
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            // A failed probe is still tracked, with HTTP code 9999 and delay 0 in place of real
            // values.
            TdsTrackerManager.getInstance()
                .withTrackerType(2)
                .withNetworkStateModel(new NetworkStateModel().withHttpCode(9999)
                    .withSessionId(sessionId)
                    .withDelay(0L)
                    .withHost(server))
                .track();
          }
        });
  }

  /**
   * Set only after every probe has been started; while it is true, later checkNetwork calls return
   * at once.
   */
  public boolean checked = false;

  static class Holder {
    static CheckNetworkManager INSTANCE = new CheckNetworkManager();
  }

  public void checkNetwork() {
    if (checked) {
      return;
    }
    TDSLogger.i("Check Network");
    List<String> hosts = Arrays.asList("https://api-1.example", "https://api-2.example",
        "https://api-3.example");
    // A non-empty xdg.sdk.host property replaces the three default hosts with that single host.
    if (!TextUtils.isEmpty(HostManager.localHost())) {
      hosts = Arrays.asList(HostManager.localHost());
    }
    // One id for the whole run: the device UID followed by a random UUID, so this run's probe
    // events share it and differ from other runs.
    String sessionId = GUIDHelper.INSTANCE.getUID()+ UUID.randomUUID();
    for (String host : hosts) {
      doCheck(sessionId, host);
    }
    checked = true;
  }
}

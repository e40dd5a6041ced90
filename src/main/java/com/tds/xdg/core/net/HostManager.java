/*
 * Keeps a ranked list of API base URLs and hands out the best one. init fills the list once with
 * three primary and two backup hosts and gives each a partly shuffled defaultOrder. Callers lower
 * a host's weight with reduceWeight, restore it with resetHostWeight, and poll re-sorts the list
 * and returns its head. init must run before poll, because the list starts empty and get(0) would
 * throw. A set xdg.sdk.host property bypasses the list.
 */
package com.tds.xdg.core.net;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.tds.xdg.core.utils.NetworkStatusHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HostManager {
  private static final String TAG = "HttpEventListener";

  public static Application app;

  static class Holder {
    static HostManager INSTANCE = new HostManager();
  }

  /**
   * Orders by weight ascending. On equal weight a primary ranks above a backup, and two of the
   * same kind are ordered by defaultOrder. Callers sort and then reverse, so the head has the
   * highest weight, primaries come first, and a larger defaultOrder comes first.
   */
  static class HostComparator implements Comparator<HostInfo> {
    @Override public int compare(HostInfo o1, HostInfo o2) {
      if (o1.weight == o2.weight) {
        if (o1.isPrimary && o2.isPrimary) {
          return o1.defaultOrder - o2.defaultOrder;
        }
        if (o1.isPrimary) {
          return 1;
        }
        if (o2.isPrimary) {
          return  -1;
        }
        return o1.defaultOrder - o2.defaultOrder;
      }
      return o1.weight - o2.weight;
    }
  }

  public static HostManager getInstance() {
    return Holder.INSTANCE;
  }

  private boolean initialized = false;

  public void init(String env) {
    synchronized (HostManager.class) {
      if (initialized) {
        return;
      }
      List<Integer> majorOrder = Arrays.asList(0, 1, 2);
      Random random = new Random(System.currentTimeMillis());
      // Swapping slot 0 with a random slot spreads the first pick. If nextInt(3) gives 2,
      // majorOrder becomes [2, 1, 0], and after the reverse sort the first primary URL, with order
      // 2, is polled first.
      Collections.swap(majorOrder, 0, random.nextInt(3));
      Log.d(TAG, "major order list:" + Arrays.toString(majorOrder.toArray()));
      List<Integer> backUpOrder = Arrays.asList(0, 1);
      Collections.swap(backUpOrder, 0, random.nextInt(2));
      Log.d(TAG, "backup order list:" + Arrays.toString(backUpOrder.toArray()));
      if (TextUtils.isEmpty(env)) {
        hostPriorityList =Arrays.asList(
            new HostInfo("https://api-1.example", true, majorOrder.get(0)),
            new HostInfo("https://api-2.example", true, majorOrder.get(1)),
            new HostInfo("https://api-3.example", true, majorOrder.get(2)),
            new HostInfo("https://api-4.example", false, backUpOrder.get(0)),
            new HostInfo("https://api-5.example", false, backUpOrder.get(1))
        );
      } else {
        hostPriorityList =Arrays.asList(
            new HostInfo("https://dev.example", true, majorOrder.get(0)),
            new HostInfo("https://dev.example", true, majorOrder.get(1)),
            new HostInfo("https://dev.example", true, majorOrder.get(2)),
            new HostInfo("https://dev.example", false, backUpOrder.get(0)),
            new HostInfo("https://dev.example", false, backUpOrder.get(1))
        );
      }
      hostComparator = new HostComparator();
      Collections.sort(hostPriorityList, hostComparator);
      Collections.reverse(hostPriorityList);
      initialized = true;
    }
  }

  /**
   * The SDK server set by the system property "xdg.sdk.host" (e.g. http://127.0.0.1:8080), or null.
   */
  public static String localHost() {
    return System.getProperty("xdg.sdk.host");
  }

  List<HostInfo> hostPriorityList = new ArrayList<>(5);

  public static class HostInfo {
    public final String baseUrl;
    public final boolean isPrimary;
    private int weight;
    private int defaultOrder;

    public HostInfo(String baseUrl, boolean isPrimary, int order) {
      this.baseUrl = baseUrl;
      this.isPrimary = isPrimary;
      this.defaultOrder = order;
      this.weight = 0;
    }

    public void resetWeight() {
      weight = 0;
    }

    public void reduceWeight() {
      // Weights only go down from 0, with a floor at Integer.MIN_VALUE so the decrement cannot
      // wrap to the highest int.
      if (weight > Integer.MIN_VALUE) {
        weight --;
      }
    }

    @Override
    public String toString() {
      return "HostInfo{" +
          "baseUrl='" + baseUrl + '\'' +
          ", isPrimary=" + isPrimary +
          ", weight=" + weight +
          ", defaultOrder=" + defaultOrder +
          '}';
    }
  }

  private HostComparator hostComparator = new HostComparator();

  private String currentHost;

  public HostInfo getHost(String host) {
    for (int i = 0 ; i < hostPriorityList.size(); i ++) {
      HostInfo hostInfo = hostPriorityList.get(i);
      if (hostInfo != null) {
        // Returns the first entry with that URL in the current order. Where entries share a URL,
        // as in the non-empty env list, later ones are never matched.
        if (hostInfo.baseUrl.equals(host)) {
          return hostInfo;
        }
      }
    }
    return null;
  }

  public void resetHostWeight(String host) {
    synchronized (HostManager.class) {
      HostInfo hostInfo = getHost(host);
      if (hostInfo != null) {
        hostInfo.resetWeight();
      }
    }
  }

  public void reduceWeight(String host) {
    synchronized (HostManager.class) {
      // With no network the call does nothing, so being offline does not demote hosts.
      if (NetworkStatusHelper.isNetworkAvailable(app)) {
        HostInfo hostInfo = getHost(host);
        Log.d(TAG, "reduce weight:" + host);
        if (hostInfo != null) {
          hostInfo.reduceWeight();
        }
      }
    }
  }

  public HostInfo poll() {
    // A run on this machine points every call at the local stand-in of the SDK server.
    if (!TextUtils.isEmpty(localHost())) {
      // This object is built on each call and is not in the list, so weight changes never reach
      // it.
      return new HostInfo(localHost(), true, 0);
    }
    synchronized (HostManager.class) {
      // Re-sorting on every poll makes weight changes since the last call take effect.
      Collections.sort(hostPriorityList, hostComparator);
      Collections.reverse(hostPriorityList);
    }
    currentHost = hostPriorityList.get(0).baseUrl;
    Log.d(TAG, Arrays.toString(hostPriorityList.toArray()));
    return hostPriorityList.get(0);
  }
}

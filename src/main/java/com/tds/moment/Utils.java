/*
 * Static helpers for the moment SDK: resource ids looked up by name in the app package, screen
 * size and dp/px conversion, URL-safe base64, classification of the current network into integer
 * codes, random lowercase strings, and translated strings from the localize store registered under
 * TapTapMomentSdk.SDK_NAME.
 */
package com.tds.moment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tds.common.localize.LocalizeManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

public class Utils {
  /**
   * Any IOException from close is swallowed; a null argument does nothing.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ex) {
        // do nothing
      }
    }
  }

  /**
   * getIdentifier returns 0 when the app package has no resource of that name and type, so callers
   * must treat 0 as not found; the five helpers below differ only in the type string.
   */
  public static int getLayoutId(Context context, String resName) {
    return context.getResources()
        .getIdentifier(resName, "layout", context.getPackageName());
  }

  public static int getViewId(Context context, String resName) {
    return context.getResources()
        .getIdentifier(resName, "id", context.getPackageName());
  }

  public static int getDrawable(Context context, String drawable) {
    return context.getResources()
        .getIdentifier(drawable, "drawable", context.getPackageName());
  }

  public static int getString(Context context, String resName) {
    return context.getResources()
        .getIdentifier(resName, "string", context.getPackageName());
  }

  public static int getStyle(Context context, String resName) {
    return context.getResources()
        .getIdentifier(resName, "style", context.getPackageName());
  }

  public static int getColor(Context context, String resName) {
    return context.getResources()
        .getIdentifier(resName, "color", context.getPackageName());
  }

  /**
   * Reads metrics from the default display through WindowManager rather than from the context's
   * resources.
   */
  public static int getScreenWidth(Context context) {
    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay()
        .getMetrics(outMetrics);
    return outMetrics.widthPixels;
  }

  public static int getScreenHeight(Context context) {
    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay()
        .getMetrics(outMetrics);
    return outMetrics.heightPixels;
  }

  /**
   * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
   * 0.5 = 28.
   */
  public static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources()
        .getDisplayMetrics()
        .density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Reverse of dip2px with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, which
   * truncates to 10.
   */
  public static int px2dip(Context context, float pxValue) {
    final float scale = context.getResources()
        .getDisplayMetrics()
        .density;
    return (int) (pxValue / scale + 0.5f);
  }

  /**
   * Empty input returns "" early, and null throws on length(). Otherwise standard base64 is made
   * URL-safe by swapping + and /, then padding and the trailing newline added by DEFAULT are
   * stripped: "ab" encodes to "YWI=\n" and comes out as "YWI". The bytes use the platform default
   * charset.
   */
  public static String encodeToBase64(String url) {
    if (url.length() == 0) {
      return "";
    }
    String result = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
    return result.replace("+", "-")
        .replace("/", "_")
        .replace("=", "")
        .replace("\n", "");
  }

  public static String decodeFromBase64(String base64) {
    // URL_SAFE reads the - and _ alphabet that encodeToBase64 produces.
    return new String(Base64.decode(base64, Base64.URL_SAFE));
  }

  /**
   * True only when an active network exists and reports isAvailable.
   */
  public static boolean networkConnected(Context context) {
    boolean isNetworkAvailable = false;
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      NetworkInfo network = connectivityManager.getActiveNetworkInfo();
      if (network != null && network.isAvailable()) {
        isNetworkAvailable = true;
      }
    }
    return isNetworkAvailable;
  }

  /**
   * Returns 0 when there is no manager or no usable active network, and 2 when Wi-Fi is connected
   * or connecting. Otherwise it returns the cellular code from getMobileNetState, so Wi-Fi takes
   * precedence whenever both are up.
   */
  public static int getNetworkState(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return 0;
    }
    NetworkInfo network = connectivityManager.getActiveNetworkInfo();
    if (network == null || !network.isAvailable()) {
      return 0;
    }
    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (wifiNetworkInfo != null) {
      NetworkInfo.State wifiState = wifiNetworkInfo.getState();
      if (wifiState != null) {
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
          return 2;
        }
      }
    }
    // wifi is off
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return getMobileNetState(telephonyManager);
  }

  /**
   * Maps each telephony network type to a fixed integer code; any type not listed, including
   * unknown, returns 1.
   */
  private static int getMobileNetState(TelephonyManager telephonyManager) {
    switch (telephonyManager.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return 3;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return 5;
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        return 7;
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 4;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return 9;
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return 6;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return 10;
      default:
        return 1;
    }
  }

  /**
   * nextFloat is in [0, 1), so times 26 truncates to 0..25 and every character falls in 'a'..'z';
   * length 0 returns "". A new Random is created on each call.
   */
  public static String randomStr(int length) {
    char base = 'a';
    Random random = new Random();
    StringBuilder builder = new StringBuilder(length);
    for (int loop = 0; loop < length; loop++) {
      char c = (char) (base + (int) (random.nextFloat() * 26));
      builder.append(c);
    }
    return builder.toString();
  }

  /**
   * Looks up the store registered under SDK_NAME, which initSdk configures through
   * LocalizeManager.configSDKLocalize.
   */
  public static String getTranslatedString(String key) {
    return LocalizeManager.getLocalizeStore(TapTapMomentSdk.SDK_NAME).getStringValue(key);
  }
}

/*
 * Reports connectivity from the active network of the system ConnectivityManager.
 */
package com.tds.xdg.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusHelper {
    /**
     * 判断当前是否存在网络连接
     *
     * @param context 上下文，请使用 ApplicationContext 类型
     * @return 返回是否联网，true 表示联网，false 表示未联网
     */
    public static boolean isNetworkAvailable(Context context) {

        // A null context yields true, whereas a missing connectivity service or active network
        // yields false.
        if (null == context) {
            return true;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) { //  如果系统没有网络服务，则默认返回失败
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo) { // 如果没有了 ActiveNetwork，那么网络一定没有连接
            return false;
        }

        // The result is the network's availability flag, not whether a connection is established.
        return networkInfo.isAvailable();
    }

}

/*
 * Reads the active network from ConnectivityManager. isConnected gives a yes or no.
 * isNetworkAvailable gives the connection type, or -1 when nothing is connected.
 */
package com.draralor.freegoumall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName: NetUtil
 * @Description: 网络状态
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so it is checked before
        // use.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的网络类型
     *
     * @return ConnectivityManager.TYPE_WIFI、TYPE_MOBILE等；无连接时为-1
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is known but not yet connected counts the same as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}

/*
 * Answers connectivity questions through ConnectivityManager. A lazily created shared instance
 * reports the preferred connected network type, while two static checks test for a Wi-Fi or mobile
 * connection and for whether the active network is available. The instance keeps the
 * ConnectivityManager obtained from the context of its first getInstance call.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 *
 */
public class NetworkUtil {

    private static NetworkUtil instance = null;

    private ConnectivityManager connectivityManager = null;

    private NetworkInfo activeNetworkInfo;

    public static NetworkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtil(context);
        }
        return instance;
    }

    private NetworkUtil(Context context) {
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Scans every network and keeps the type of the last connected one, except that a connected
     * Wi-Fi always wins. [Wi-Fi, mobile] returns TYPE_WIFI at the mobile entry, [mobile, Wi-Fi]
     * ends on TYPE_WIFI, [mobile] gives TYPE_MOBILE, and no connected network gives -1.
     */
    public int getActiveNetworkType() {
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        int type = -1;
        if (info != null && info.length > 0) {
            for (NetworkInfo i : info) {
                if (i.isConnected()) {
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        // 有wifi从wifi流量走
                        return type;
                    }
                    type = i.getType();
                }
            }
        }
        return type;
    }

    /**
     * 网络是否连接
     *
     * @param ctx 上下文
     * @return 是否网络连接
     */
    public static final boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cmgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWifiConnected = (wifiInfo == null) ? false : wifiInfo.isConnected();
        boolean isMobileConnected = (mobileInfo == null) ? false : mobileInfo.isConnected();
        // Only the Wi-Fi and mobile types are checked, and a missing NetworkInfo for either counts
        // as not connected.
        return isWifiConnected || isMobileConnected;
    }

    /**
     * A null context or no active network both give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (null != context) {
            ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cmgr.getActiveNetworkInfo();
            if (null != info) {
                return info.isAvailable();
            }
        }
        return false;
    }
}

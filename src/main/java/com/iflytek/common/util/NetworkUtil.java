/*
 * Forwards the network check to com.iflytek.common.system.NetworkUtil, which must be named in full
 * because it shares this class's simple name.
 */
package com.iflytek.common.util;

import android.content.Context;

/**
 * 网络状态（com.iflytek.common.system.NetworkUtil 的同义入口）。
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.iflytek.common.system.NetworkUtil.isNetworkAvailable(context);
    }
}

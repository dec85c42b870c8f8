package com.iflytek.collector.common.util;

import android.content.Context;

import com.iflytek.common.system.NetworkUtil;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}

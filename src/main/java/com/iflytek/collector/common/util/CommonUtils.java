package com.iflytek.collector.common.util;

import android.content.Context;

import com.iflytek.collector.common.config.CollectorSettings;

import java.io.Closeable;

public class CommonUtils {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The app id set for the collector, else the app's package name.
     */
    public static String getAppId(Context context) {
        if (CollectorSettings.appId != null && CollectorSettings.appId.length() > 0) {
            return CollectorSettings.appId;
        }
        return context == null ? null : context.getPackageName();
    }
}

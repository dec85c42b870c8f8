package com.iflytek.common.localring.internal;

import android.os.Build;

/**
 * Platform level checks.
 */
public class SdkVersionHelper {

    /**
     * Android 4.4 (KitKat) or later, where pictures are picked through the document UI.
     */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

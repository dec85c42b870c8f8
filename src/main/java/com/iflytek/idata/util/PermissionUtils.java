package com.iflytek.idata.util;

import android.content.Context;

/**
 * Loads a native library of the app. Returns false instead of throwing when the library is not
 * there (it is not shipped with this build) or cannot be loaded.
 */
public class PermissionUtils {
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Logger.warn("Collector", "load library " + name + " failed: " + e);
            return false;
        }
    }
}

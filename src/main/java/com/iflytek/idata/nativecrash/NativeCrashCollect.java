/*
 * Loads the native library named "idata" through PermissionUtils and, only if that load succeeds,
 * hands the context and callback to the native initializer; the load result is returned either
 * way.
 */
package com.iflytek.idata.nativecrash;

import android.content.Context;

import com.iflytek.idata.util.PermissionUtils;

public class NativeCrashCollect {
    public static boolean loadLibrary(Context context, NativeCrashCallback listener) {
        boolean loadResult = PermissionUtils.loadLibrary(context, "idata");
        if (loadResult)
            nativeCrashCollectInit(context, listener);

        return loadResult;
    }

    /**
     * 初始化
     */
    private static native void nativeCrashCollectInit(
            Context context, Object listener);
}

/*
 * Starts native crash capture by passing itself, as the NativeCrashCallback, to
 * NativeCrashCollect.loadLibrary with the stored context. Any Throwable from loading, including
 * linkage errors, is sent to CollectorEngine.trackLog under "system" and logged instead of thrown.
 */
package com.iflytek.idata.nativecrash;

import android.content.Context;

import com.iflytek.idata.CollectorEngine;
import com.iflytek.idata.util.Logger;

public class NativeCrashReporter implements NativeCrashCallback {

    private static final String TAG = "b";

    private Context context;

    public NativeCrashReporter(Context context) {
        this.context = context;
    }

    public void start() {
        try {
            NativeCrashCollect.loadLibrary(
                    context, NativeCrashReporter.this);
            // Logged even when loadLibrary returned false, because its result is ignored here.
            Logger.info(TAG, "start | loadLibrary finished");


        } catch (Throwable e) {
            // the cause is often missing, e.g. for a failed library load
            Throwable cause = e.getCause();
            // Uses the cause text when there is one, otherwise the error's own text.
            CollectorEngine.getInstance().trackLog("system", e.getMessage(), cause != null ? cause.toString() : e.toString());
            Logger.warn(TAG, "start | NativeCrashCollect.loadLibrary error" + e);
        }
    }

}

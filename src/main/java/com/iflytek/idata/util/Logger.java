package com.iflytek.idata.util;

import android.util.Log;

/**
 * Log output of the analytics layer. Debug and verbose lines are written only after
 * setDebug(true); info, warnings and errors always are.
 */
public class Logger {
    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void verbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Short forms used by the tasks: a = info, c = error, d = debug.
     */
    public static void a(String tag, String msg) {
        info(tag, msg);
    }

    public static void c(String tag, String msg) {
        error(tag, msg);
    }

    public static void c(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}

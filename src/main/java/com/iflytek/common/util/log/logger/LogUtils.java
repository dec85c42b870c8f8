/*
 * Holds the logger's small helpers: null and emptiness checks, text comparison, level names, stack
 * trace text and object-to-text conversion that expands arrays. Each method is static and
 * stateless, and the private constructor keeps the class from being instantiated.
 */
package com.iflytek.common.util.log.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Helpers of the logger.
 */
final class LogUtils {

    private LogUtils() {
    }

    /**
     * Throws a NullPointerException without a message; otherwise the argument is returned, so the
     * check can be used inline.
     */
    static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Compares by text, so a String and a StringBuilder holding the same characters are equal; two
     * nulls are equal through a == b, while one null is not.
     */
    static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.toString().equals(b.toString());
    }

    /**
     * Log.DEBUG gives "DEBUG" and so on; an unknown level "UNKNOWN".
     */
    static String priorityName(int priority) {
        // The android.util.Log constants run from VERBOSE (2) to ASSERT (7); any other value, such
        // as 0, falls to the default branch.
        switch (priority) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * A null throwable gives "" rather than throwing.
     */
    static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // The whole trace, causes included, is printed into memory; flushing before toString makes
        // sure no buffered text is lost.
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Text of any object, arrays with their elements; "null" for null.
     */
    static String toStringSafe(Object object) {
        if (object == null) {
            return "null";
        }
        // Non-arrays rely on their own toString, so a throwing toString still propagates.
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        // Covers arrays of any reference type, nested arrays included; deepToString expands the
        // levels, so new int[][]{{1, 2}} gives "[[1, 2]]".
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        // After the seven other primitive array types, boolean[] is the only one left, so this
        // cast cannot fail.
        return Arrays.toString((boolean[]) object);
    }
}

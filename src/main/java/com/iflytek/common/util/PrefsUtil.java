/*
 * Opens the app's named SharedPreferences files in private mode; all three methods return the same
 * thing.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preference files by name.
 */
public class PrefsUtil {

    public static SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app; Android returns one shared
        // instance per name, so edits through any alias are seen by all.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Alias of getPreferences.
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        return getPreferences(context, name);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return getPreferences(context, name);
    }
}

package com.iflytek.uvoice.utils;

import android.content.Context;

/**
 * Typed settings values (the same store as PreferenceUtil).
 */
public class SpUtils {

    public static void put(Context context, String key, Object value) {
        PreferenceUtil.put(context, key, value);
    }

    public static Object get(Context context, String key, Object defValue) {
        return PreferenceUtil.get(context, key, defValue);
    }
}

/*
 * Both methods open the same private preferences file. put picks the writer from the value's
 * runtime type; null removes the key, and any other type is stored as its toString text. get
 * returns the default for a missing key; otherwise it picks the reader from the default's type. A
 * value must therefore be read with a default of the type it was put with: a Long put and then
 * read with an Integer default goes through getInt.
 */
package com.iflytek.uvoice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the app's settings file: the type of the default (or of the value put) decides
 * how a key is read or written (String, Boolean, Integer, Long, Float).
 */
public class PreferenceUtil {

    /**
     * The one file name shared by every read and write here.
     */
    private static final String FILE = "uvoice_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * For example, a Double 1.5 is stored as the string "1.5" and must be read back with a String
     * default.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value == null) {
            // A null value deletes the key, so a later get returns its default.
            e.remove(key);
        } else {
            e.putString(key, value.toString());
        }
        // apply writes in the background without blocking; the in-memory preferences see the
        // change at once.
        e.apply();
    }

    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        // Checked first so a missing key returns the default object itself, whatever its type,
        // including null.
        if (!sp.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null or String default, or one of any other type, reads the key as a string.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }
}

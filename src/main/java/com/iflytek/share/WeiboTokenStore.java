/*
 * Saves four authorization values (uid, access_token, refresh_token, expires_in) to the
 * "com_weibo_sdk_android" preferences and reads them back for ShareManager's Weibo shares.
 * saveToken writes the entries and loadToken rebuilds an instance from them.
 */
package com.iflytek.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.b;

/**
 * 存储
 */
public class WeiboTokenStore {
    /**
     * A null context or argument is ignored; commit writes synchronously and its result is not
     * checked.
     */
    public static void saveToken(Context context, b authInfo) {
        if (context == null || authInfo == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", 32768);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", authInfo.a());
        editor.putString("access_token", authInfo.b());
        editor.putString("refresh_token", authInfo.c());
        editor.putLong("expires_in", authInfo.d());
        editor.commit();
    }

    public static b loadToken(Context context) {
        if (context == null) {
            return null;
        }
        // For a non-null context this always returns a new instance; with nothing saved, its
        // strings are empty and its expiry is 0.
        b accessToken = new b();
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", 32768);
        accessToken.a(pref.getString("uid", ""));
        accessToken.b(pref.getString("access_token", ""));
        accessToken.c(pref.getString("refresh_token", ""));
        accessToken.a(pref.getLong("expires_in", 0L));
        return accessToken;
    }
}

// Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk, not served): a() uid, b() access token,
// c() refresh token, d() expiry time in epoch millis; a(Bundle) reads a sign-in result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class b {
    private String uid = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long expiresTime;

    public static b a(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        b token = new b();
        token.a(bundle.getString("uid", ""));
        token.b(bundle.getString("access_token", ""));
        token.c(bundle.getString("refresh_token", ""));
        String expiresIn = bundle.getString("expires_in");
        if (expiresIn != null && expiresIn.length() > 0 && !"0".equals(expiresIn)) {
            token.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        }
        return token;
    }

    public String a() {
        return uid;
    }

    public String b() {
        return accessToken;
    }

    public String c() {
        return refreshToken;
    }

    public long d() {
        return expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String accessToken) {
        this.accessToken = accessToken;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}

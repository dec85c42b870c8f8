// Stand-in for the Weibo SDK's app authorization info (com.sina.weibo.sdk, not served).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class a_2 {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}

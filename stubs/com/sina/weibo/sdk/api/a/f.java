// Stand-in for the Weibo share SDK's share API (com.sina.weibo.sdk, not served):
// a() registers the app, a(Intent, handler) hands a returned result to the handler,
// a(Activity, request, auth, token, listener) sends a share.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;

public interface f {
    boolean a();

    boolean a(Intent intent, e.a_2 handler);

    boolean a(Activity activity, i request, com.sina.weibo.sdk.auth.a_2 authInfo, String token,
              com.sina.weibo.sdk.auth.c listener);
}

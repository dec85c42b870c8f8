// Stand-in for the Weibo share SDK's factory (com.sina.weibo.sdk, not served). No Weibo client can be
// reached here: with no Weibo app installed a share reports an error to its listener, as the SDK
// does; with one installed the share comes back to the app's result activity as cancelled by the user.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.exception.WeiboException;

public class m {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERRMSG = "_weibo_resp_errstr";

    public static f a(Context context, String appKey) {
        return new ShareApi(context.getApplicationContext(), appKey);
    }

    private static class ShareApi implements f {
        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private boolean installed() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean a() {
            registered = appKey != null && appKey.length() > 0 && installed();
            return registered;
        }

        @Override
        public boolean a(Intent intent, e.a_2 handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            c response = new c();
            response.b = intent.getIntExtra(EXTRA_ERRCODE, 2);
            response.c = intent.getStringExtra(EXTRA_ERRMSG);
            handler.a(response);
            return true;
        }

        @Override
        public boolean a(Activity activity, i request, com.sina.weibo.sdk.auth.a_2 authInfo, String token,
                         com.sina.weibo.sdk.auth.c listener) {
            if (request == null || request.c == null) {
                return false;
            }
            if (!installed()) {
                if (listener != null) {
                    listener.a(new WeiboException("Weibo is not installed"));
                }
                return false;
            }
            // Unlike the Weibo SDK, which hands the share to the Weibo client, this stub never
            // contacts Weibo: it starts the app's own response activity with error code 1, so
            // every share made with Weibo installed comes back as cancelled by the user.
            Intent result = new Intent(ACTION_RESPONSE);
            result.setPackage(activity.getPackageName());
            result.putExtra(EXTRA_ERRCODE, 1);
            result.putExtra(EXTRA_ERRMSG, "cancelled");
            try {
                activity.startActivity(result);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }
}

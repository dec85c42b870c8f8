// Stand-in for the QQ Connect SDK's entry class (com.tencent.tauth, not served). No QQ client can be
// reached here: with no QQ app installed a share reports an error to its listener, as the SDK does;
// with one installed the user comes back without a share, which the listener hears as a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.length() == 0 || context == null) {
            return null;
        }
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        deliver(activity, params, listener);
    }

    /** Shared with QzoneShare: the outcome of a share handed to QQ. */
    public static void deliver(Context context, Bundle params, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (params == null || params.getString("targetUrl") == null) {
            listener.onError(new UiError(-6, "targetUrl is missing", null));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-4, "QQ is not installed", null));
            return;
        }
        listener.onCancel();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }
}

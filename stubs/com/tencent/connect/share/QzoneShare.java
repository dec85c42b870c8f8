// Stand-in for the QQ Connect SDK's Qzone share (com.tencent.connect.share, not served): reports like
// Tencent.shareToQQ (not installed, or the user's cancel).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneShare {
    private final QQToken token;

    public QzoneShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Tencent.deliver(activity, params, listener);
    }
}

// Stand-in for the Weibo SDK's sign-in listener (com.sina.weibo.sdk, not served):
// a(Bundle) signed in, a() cancelled by the user, a(WeiboException) failed.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void a(Bundle values);

    void a();

    void a(WeiboException e);
}

// Stand-in for the Weibo SDK's request listener (com.sina.weibo.sdk, not served):
// a(String) the response body, a(WeiboException) the failure.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface d {
    void a(String response);

    void a(WeiboException e);
}

// Stand-in for the Weibo share SDK's response handler (com.sina.weibo.sdk, not served).
package com.sina.weibo.sdk.api.a;

public interface e {
    interface a_2 {
        void a(c response);
    }
}

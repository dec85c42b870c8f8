// Stand-in for the Weibo SDK's utility (com.sina.weibo.sdk, not served): a() makes a unique id.
package com.sina.weibo.sdk.b;

import java.util.UUID;

public class i {
    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

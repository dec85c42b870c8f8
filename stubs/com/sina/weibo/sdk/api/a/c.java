// Stand-in for the Weibo share SDK's share response (com.sina.weibo.sdk, not served):
// b = result code, 0 shared, 1 cancelled by the user, 2 failed; c = message.
package com.sina.weibo.sdk.api.a;

public class c {
    public int b;
    public String c;
}

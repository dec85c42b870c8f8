// Stand-in for the Weibo share SDK's share request (com.sina.weibo.sdk, not served):
// a = transaction id, c = the message.
package com.sina.weibo.sdk.api.a;

public class i {
    public String a;
    public com.sina.weibo.sdk.api.b c;
}

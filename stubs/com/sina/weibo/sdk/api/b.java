// Stand-in for the Weibo share SDK's multi message (com.sina.weibo.sdk, not served): a = text, c = media.
package com.sina.weibo.sdk.api;

public class b {
    public TextObject a;
    public BaseMediaObject c;
}

// Stand-in for the Weibo share SDK's text object (com.sina.weibo.sdk, not served); g is the text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String g;
}

// Stand-in for the Weibo share SDK's video object (com.sina.weibo.sdk, not served):
// i = data url, j = high quality data url, k = duration in seconds.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String i;
    public String j;
    public int k;
}

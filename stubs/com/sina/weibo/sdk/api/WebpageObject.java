// Stand-in for the Weibo share SDK's web page object (com.sina.weibo.sdk, not served).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}

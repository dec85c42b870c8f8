/*
 * Host hooks JsBridge calls for base info and page-ready events.
 */
package com.iflytek.commonbizhelper.webview;

public interface WebViewCallback {
    String getBaseInfo();
    void onPageReady();
}

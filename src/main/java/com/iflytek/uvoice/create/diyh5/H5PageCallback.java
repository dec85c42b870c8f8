/*
 * Adds contact, back-to-client and login actions to the base web-view callback for H5 pages.
 */
package com.iflytek.uvoice.create.diyh5;

import com.iflytek.commonbizhelper.webview.WebViewCallback;

/**
 * H5页面通过H5JsBridge回调客户端
 */
public interface H5PageCallback extends WebViewCallback {
    void onContact();

    void onBackToClient();

    void onLogin();
}

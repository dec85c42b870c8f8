/*
 * Exposes toast, pageReady and getClientBaseInfo to page JavaScript, forwarding page events and
 * base-info queries to a WebViewCallback host. JavaScript calls arrive off the UI thread, so UI
 * work is posted with runOnUiThread. That needs the context to be an Activity.
 */
package com.iflytek.commonbizhelper.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;

public class JsBridge {
    public static final String INJECT_OBJECT_ALIAS = "xfpyapp";
    public static final String INJECT_OBJECT_ALIAS2 = "kyapp";
    protected Context context;
    private WebViewCallback hostCallback;
    public JsBridge(Context context, WebViewCallback callback) {
        this.context = context;
        this.hostCallback = callback;
    }

    @JavascriptInterface
    public void toast(final String message) {
        LogUtil.debug("WebViewJsInject", "toast:" + message);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty message shows nothing, though the call is still logged.
                if (StringUtils.isNotEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void pageReady() {
        LogUtil.debug("WebViewJsInject", "pageReady:");
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hostCallback != null) {
                    hostCallback.onPageReady();
                }
            }
        });
    }

    @JavascriptInterface
    public String getClientBaseInfo() {
        // Returned synchronously to JavaScript; without a host callback the page gets an empty
        // string.
        String clientInfo = "";
        if (hostCallback != null) {
            clientInfo = hostCallback.getBaseInfo();
        }
        LogUtil.debug("WebViewJsInject", "getClientBaseInfo:" + clientInfo);
        return clientInfo;
    }

}

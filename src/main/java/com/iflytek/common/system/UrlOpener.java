/*
 * Opens a URL in a viewing app after adding a missing scheme, optionally pinned to a component.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {

    /**
     * 在浏览器中打开url。
     *
     * @param context 应用程序上下文。
     * @param url     url。
     */
    public final static void openUrl(Context context, String url) {
        openUrlInPackage(context, url, null, null);
    }

    private final static void openUrlInPackage(Context context, String url,
                                               String packageName, String className) {
        boolean needPrefix = true;
        int pos = url.indexOf("http://");
        if (pos == 0) {
            needPrefix = false;
        }
        if (needPrefix) {
            pos = url.indexOf("https://");
            if (pos == 0) {
                needPrefix = false;
            }
        }
        if (needPrefix) {
            url = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // A component is set only when both names are given; openUrl passes nulls, so the system
        // picks the app. No exception from startActivity is caught here.
        if (null != packageName && null != className) {
            intent.setClassName(packageName, className);
        }
        context.startActivity(intent);
    }

}

package com.iflytek.uvoice.utils;

import android.content.Context;

/**
 * H5 links with the app's parameters (the same as LinkUtil).
 */
public class UrlHelper {

    public static String appendParams(String url, Context context) {
        return LinkUtil.appendParams(url, context);
    }

    public static String buildLinkUrl(String url, Context context) {
        return LinkUtil.appendParams(url, context);
    }
}

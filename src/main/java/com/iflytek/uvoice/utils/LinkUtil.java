package com.iflytek.uvoice.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Links opened in the app's H5 pages carry the app's version and platform, so the page can fit
 * the client: "?v=<versionName>&platform=android" (or "&..." after an existing query).
 */
public class LinkUtil {

    public static String appendParams(String url, Context context) {
        if (url == null || url.length() == 0) {
            return url;
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') >= 0 ? '&' : '?');
        sb.append("v=").append(Uri.encode(version == null ? "" : version)).append("&platform=android");
        return sb.toString();
    }

    public static String buildLink(String url, Context context) {
        return appendParams(url, context);
    }

    public static String buildLinkUrl(String url, Context context) {
        return appendParams(url, context);
    }

    public static String buildUrl(String url, Context context) {
        return appendParams(url, context);
    }
}

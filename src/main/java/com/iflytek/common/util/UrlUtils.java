package com.iflytek.common.util;

/**
 * URL 规整。
 */
public class UrlUtils {

    /**
     * Collapses repeated slashes in the path ("http://h//a///b" gives "http://h/a/b"), leaving the
     * scheme's "//" and the query as they are.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        int scheme = url.indexOf("://");
        int start = scheme >= 0 ? scheme + 3 : 0;
        int query = url.indexOf('?', start);
        int end = query >= 0 ? query : url.length();
        String path = url.substring(start, end).replaceAll("/{2,}", "/");
        return url.substring(0, start) + path + url.substring(end);
    }
}

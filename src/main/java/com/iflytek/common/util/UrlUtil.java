package com.iflytek.common.util;

/**
 * URL 解析。
 */
public class UrlUtil {

    /**
     * The last path segment without query or fragment: "http://h/a/b.mp3?x=1" gives "b.mp3".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String s = url;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /**
     * The file name without its extension: "a/b.zip" gives "b".
     */
    public static String getFileNameWithoutExt(String url) {
        String name = getFileName(url);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension with its dot: "http://h/a.mp3?x" gives ".mp3"; "" when there is none.
     */
    public static String getSuffix(String url) {
        String name = getFileName(url);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * An http or https URL with a host.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.trim().toLowerCase();
        return (s.startsWith("http://") && s.length() > 7) || (s.startsWith("https://") && s.length() > 8);
    }
}

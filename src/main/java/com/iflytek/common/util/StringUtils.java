package com.iflytek.common.util;

/**
 * 字符串工具类。
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Has text: not null and not only whitespace.
     */
    public static boolean b(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Same text, where null and "" count as the same.
     */
    public static boolean isSame(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    /**
     * The first maxLength characters of s; shorter or null text is returned as it is.
     */
    public static String truncate(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength);
    }
}

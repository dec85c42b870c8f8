/*
 * Forwards isNotEmpty to StringUtils: true for non-null text of any length, spaces included.
 */
package com.iflytek.common.util;

/**
 * 字符串工具类（与 StringUtils 同义）。
 */
public class StringUtil {

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils.isNotEmpty(s);
    }
}

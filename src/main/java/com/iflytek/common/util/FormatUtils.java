/*
 * Passes counts to NumberUtils.formatCount: below 10000 shown as is, larger ones in 万 with one
 * decimal rounded down.
 */
package com.iflytek.common.util;

/**
 * 显示格式化。
 */
public class FormatUtils {

    public static String formatCount(String count) {
        return NumberUtils.formatCount(count);
    }

    public static String formatCount(long count) {
        return NumberUtils.formatCount(count);
    }
}

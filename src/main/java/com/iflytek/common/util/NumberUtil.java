/*
 * Forwards parsing and coin formatting to NumberUtils; text is trimmed first, and unparsable or
 * null text gives the default.
 */
package com.iflytek.common.util;

/**
 * 数字工具类（与 NumberUtils 同义）。
 */
public class NumberUtil {

    public static int parseInt(String s) {
        return NumberUtils.parseInt(s);
    }

    /**
     * Unlike the one-argument form, which falls back to 0, a caller-chosen fallback is returned.
     */
    public static int parseInt(String s, int defValue) {
        return NumberUtils.parseInt(s, defValue);
    }

    public static float parseFloat(String s, float defValue) {
        return NumberUtils.parseFloat(s, defValue);
    }

    /**
     * Exact division by 100 turns fen into yuan: 1234 gives "12.34", 250 gives "2.5".
     */
    public static String formatCoins(int fen) {
        return NumberUtils.formatCoins(fen);
    }
}

package com.iflytek.common.util;

import java.math.BigDecimal;

/**
 * 数字解析与格式化。Unparsable text gives 0 (or the given default).
 */
public class NumberUtils {

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int defValue) {
        if (s == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long defValue) {
        if (s == null) {
            return defValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static float parseFloat(String s, float defValue) {
        if (s == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static int toNumber(String s) {
        return parseInt(s, 0);
    }

    /**
     * Use count for display: below 10000 as it is, above in units of 万 with one decimal
     * ("12345" gives "1.2万"). Unparsable text is shown as 0.
     */
    public static String formatCount(String count) {
        return formatCount(parseLong(count, 0L));
    }

    public static String formatCount(long n) {
        if (n < 10000) {
            return String.valueOf(n);
        }
        BigDecimal v = BigDecimal.valueOf(n).divide(BigDecimal.valueOf(10000), 1, BigDecimal.ROUND_DOWN);
        return v.stripTrailingZeros().toPlainString() + "万";
    }

    /**
     * An amount in fen shown in yuan without trailing zeros: 500 gives "5", 150 gives "1.5".
     */
    public static String formatCoins(int fen) {
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString();
    }
}

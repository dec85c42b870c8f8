/*
 * Offers static string checks: a pattern test for keys and a two-character checksum test.
 */
package com.iflytek.idata.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Validator {
    public static boolean isChecksumValid(String salt) {
        int checksum = 0;
        byte[] bytes = salt.getBytes();
        // Sums every byte except the last two. For a sum of 100, sum1 is 4 and the total becomes
        // 104, so sum2 is 104 % 15 = 14 and the string must end in "4e".
        for (int i = 0; i < bytes.length - 2; i++) checksum += bytes[i];
        int sum1 = checksum % 16;
        checksum = checksum + sum1;
        int sum2 = checksum % 15;
        String str = Integer.toHexString(sum1) + Integer.toHexString(sum2);
        // The input needs at least two bytes, because substring throws on a negative index.
        String lastTwo = salt.substring(bytes.length - 2);
        return lastTwo.equals(str);
    }

    /**
     * 判断key是否是合法的
     */
    public static boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Allows 1 to 128 characters in total, starting with a letter or underscore; dots are
        // allowed only after the first character.
        String pattern = "^" + "[a-zA-Z_]" + "[a-zA-Z0-9_.]" + "{0,127}" + "$";
        return Pattern.compile(pattern).matcher(key).matches();
    }
}

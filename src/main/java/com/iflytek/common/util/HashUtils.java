/*
 * Forwards hash to HashUtil.hash, the lower-case hex MD5 of the text.
 */
package com.iflytek.common.util;

/**
 * 摘要工具类（与 HashUtil 同义）。
 */
public class HashUtils {

    public static String hash(String text) {
        return HashUtil.hash(text);
    }
}

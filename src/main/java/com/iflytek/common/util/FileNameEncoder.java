package com.iflytek.common.util;

/**
 * Turns any text (a cache key made of synthesis parameters and text) into a safe file name of
 * fixed length: its lower-case hex MD5.
 */
public class FileNameEncoder {

    public static String encode(String name) {
        return HashUtil.md5(name);
    }
}

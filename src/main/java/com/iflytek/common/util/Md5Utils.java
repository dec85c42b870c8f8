package com.iflytek.common.util;

/**
 * MD5 工具类（与 HashUtil 同义）。
 */
public class Md5Utils {

    public static String md5(String text) {
        return HashUtil.md5(text);
    }
}

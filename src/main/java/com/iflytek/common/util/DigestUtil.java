package com.iflytek.common.util;

/**
 * 请求签名摘要：lower-case hex MD5 of the UTF-8 text.
 */
public class DigestUtil {

    public static String digest(String text) {
        return HashUtil.md5(text);
    }
}

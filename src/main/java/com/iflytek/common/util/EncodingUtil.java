package com.iflytek.common.util;

import android.util.Base64;

/**
 * 传输编码：the encrypted request and response bodies travel as Base64 text (no line breaks).
 */
public class EncodingUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

package com.iflytek.common.util;

/**
 * 字节转换。
 */
public class ByteUtils {

    /**
     * The first len bytes as little-endian 16-bit samples; an odd last byte is dropped.
     */
    public static short[] bytesToShorts(byte[] bytes, int len) {
        int n = Math.min(len, bytes.length) / 2;
        short[] out = new short[n];
        for (int i = 0; i < n; i++) {
            out[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return out;
    }
}

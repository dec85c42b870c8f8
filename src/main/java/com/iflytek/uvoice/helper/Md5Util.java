/*
 * Returns the MD5 digest of a byte array as 32 lowercase hex characters, or an empty string when
 * MD5 is unavailable.
 */
package com.iflytek.uvoice.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5Hex(byte[] data) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] b = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so adding 256 maps -1 to 255; values below 16 get a leading
                // zero so every byte gives two digits.
                int i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString(); // 32位的加密
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
        }
        return result.toLowerCase();
    }
}

/*
 * Computes lower-case hex MD5 digests, either of a string's UTF-8 bytes or of a file's content
 * read in chunks. Both paths finish in the shared toHex, and any exception yields null instead of
 * being thrown.
 */
package com.iflytek.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 摘要工具类：lower-case hex MD5 of a text or a file's bytes, used as cache keys and file names.
 */
public class HashUtil {

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The bytes are taken as UTF-8 so the digest does not depend on the platform's default
            // charset.
            return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    /**
     * MD5 of the file's content, or null when it cannot be read.
     */
    public static String hashFile(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is streamed through an 8 KB buffer, so large files are never held in memory
            // whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure, so the stream is closed either way.
            FileUtil.close(in);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; masking with 0xf discards sign
            // extension, so byte -1 gives "ff". An MD5 digest of 16 bytes becomes 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}

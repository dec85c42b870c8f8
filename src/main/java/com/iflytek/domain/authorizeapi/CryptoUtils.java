/*
 * Helper methods for symmetric and public-key encryption. The AES methods turn a string key into
 * exactly 16 bytes through padKey and use AES/ECB/PKCS5Padding, so data encrypted by encryptAes
 * decrypts with decryptAes given the same key string. The certificate methods read one X.509
 * certificate from a stream and expose its public key. encryptRsa then encrypts data with that key
 * in chunks of at most 244 bytes and concatenates the results.
 */
package com.iflytek.domain.authorizeapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密相关工具
 */
public class CryptoUtils {
    public static final byte[] EMPTY_BYTES = new byte[]{};

    /**
     * @param key 密钥
     * @param raw 待加密数据
     * @return 加密后的数据
     */
    public static byte[] encryptAes(String key, byte[] raw) throws Exception {
        //AES key length == 16bytes
        byte[] aesKey = padKey(key, EMPTY_BYTES, 16);

        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        // The transformation must match the one in decryptAes exactly, or the padding check fails
        // on decryption.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(raw);
    }


    /**
     * @param key 密钥
     * @param raw 待解密数据
     * @return 解密后的数据
     */
    public static byte[] decryptAes(String key, byte[] raw) throws Exception {
        byte[] aesKey = padKey(key, EMPTY_BYTES, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(raw);
    }

    /**
     * Builds a fixed-length key from the UTF-8 bytes of key. A longer key is cut to length, and a
     * shorter one is followed by as many padding bytes as fit, with any remaining bytes left at
     * zero. For example, "abc" with empty padding gives 3 key bytes and 13 zero bytes, while a
     * 20-byte key keeps its first 16 bytes. Multi-byte characters count by their UTF-8 bytes, so a
     * character can be cut in half.
     */
    private static byte[] padKey(String key, byte[] padding, int length) throws UnsupportedEncodingException {
        byte[] result = new byte[length];
        byte[] keyBytes = key.getBytes("UTF-8");
        System.arraycopy(keyBytes, 0, result, 0, Math.min(result.length, keyBytes.length));
        if (keyBytes.length < result.length) {
            System.arraycopy(padding, 0, result, keyBytes.length, Math.min(padding.length, length - keyBytes.length));
        }
        return result;
    }

    public static PublicKey publicKeyFromStream(InputStream cer) throws Exception {
        return certificateFromStream(cer).getPublicKey();
    }

    public static Certificate certificateFromStream(InputStream cer) throws Exception {
        // Reads a single certificate and does not close the stream, so the caller keeps ownership
        // of it.
        return CertificateFactory.getInstance("X.509").generateCertificate(cer);
    }

    /**
     * @param raw 待加密的数据
     * @param key 密钥
     * @return 加密后的数据
     */
    public static byte[] encryptRsa(byte[] raw, PublicKey key) throws Exception {
        // The transformation is built from the key's own algorithm name, for example
        // "RSA/ECB/PKCS1Padding" for an RSA key.
        Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        int length = raw.length;
        int maxLength = 244;
        int offset = 0;
        byte[] result = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each doFinal encrypts one chunk and resets the cipher for the next. For 500 input bytes
        // the chunks are 244, 244 and 12, giving three blocks joined in order. Empty input skips
        // the loop and returns an empty array.
        while (length - offset > 0) {
            if ((length - offset) > maxLength) {
                result = cipher.doFinal(raw, offset, maxLength);
            } else {
                result = cipher.doFinal(raw, offset, length - offset);
            }
            bytes.write(result, 0, result.length);
            //nextblock
            offset += maxLength;
        }
        result = bytes.toByteArray();
        bytes.close();

        return result;
    }

}

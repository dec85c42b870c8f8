/*
 * Token exchange POST to the "exchange" endpoint. Its constructor makes a new 16-character AES key
 * and stores it in AuthorizeInfo.key right away, before the exchange succeeds, so later request
 * bodies and response decryption use that key. getBody sends an RSA-encrypted block holding the
 * key, product id, a salt and the AES-encrypted salt. The reply is parsed by ExchangeResultParser
 * into an ExchangeResult.
 */
package com.iflytek.domain.http;

import com.android.volley.AuthFailureError;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.domain.authorizeapi.CryptoUtils;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpPostRequest;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

import java.security.PublicKey;

/**
 * @Description 令牌申请请求
 */
public class ExchangeRequest extends HttpPostRequest {

    /**
     * aes密钥
     */
    private final String aesKey = DeviceUtils.generateId().substring(0, 16);
    
    /**
     * Public key handed over by AuthorizeManager; it may be null if the resource could not be
     * read.
     */
    private final PublicKey publicKey;

    public ExchangeRequest(ResultCallback listener, PublicKey publicKey) {
        super(AuthorizedRequest.buildUrl("exchange", null), listener, "exchange");

        // 设置密钥
        AuthorizeInfo.getInstance().key = aesKey;

        this.publicKey = publicKey;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            byte[] aesKeyBytes = aesKey.getBytes("UTF-8");
            byte[] appProductIdBytes = AppConfig.productId.getBytes("UTF-8");
            byte[] saltBytes = DeviceUtils.generateId().getBytes("UTF-8");

            // Both the plain salt and its AES ciphertext under the new key are included.
            byte[] saltCipherText = CryptoUtils.encryptAes(aesKey, saltBytes);

            // 构造待加密内容
            // 依次为：aes密钥，产品ID号长度标识，产品ID号，盐，用aes密钥加密的盐
            byte[] signedBuf = new byte[aesKeyBytes.length + appProductIdBytes.length + 1
                    + saltBytes.length + saltCipherText.length];
            int index = 0;
            System.arraycopy(aesKeyBytes, 0, signedBuf, index, aesKeyBytes.length);
            index += aesKeyBytes.length;
            // A single length byte, so the product id must be at most 255 UTF-8 bytes. Example:
            // key 16 bytes and id "abc" give [16 key bytes][3][abc][salt][salt ciphertext].
            signedBuf[index] = (byte) appProductIdBytes.length;
            index += 1;
            System.arraycopy(appProductIdBytes, 0, signedBuf, index, appProductIdBytes.length);
            index += appProductIdBytes.length;
            System.arraycopy(saltBytes, 0, signedBuf, index, saltBytes.length);
            index += saltBytes.length;
            System.arraycopy(saltCipherText, 0, signedBuf, index, saltCipherText.length);
            
            // The whole buffer is RSA-encrypted with the public key.
            return CryptoUtils.encryptRsa(signedBuf, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the body is raised as AuthFailureError.
            throw new AuthFailureError("exchange body encryption failed", e);
        }
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new ExchangeResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new ExchangeResultParser();
    }
}

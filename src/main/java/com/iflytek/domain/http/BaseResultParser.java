/*
 * Parses the JSON response envelope. parseResult decodes the bytes as UTF-8 and calls parse, which
 * fills a BaseResult through parserBaseParam. When encryption is on and the request method is 1,
 * the body is decrypted with the AES key from AuthorizeInfo. parser(json, class) also maps the
 * decrypted body onto a given BaseResult subclass with fastjson and merges the envelope into it.
 * mRequest is set only by parseResult, so parse on its own, with no earlier parseResult, leaves
 * the body as received.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.EncodingUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.domain.authorizeapi.CryptoUtils;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.HttpResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * @Description 接口响应包解析器
 *              <p>
 *              主要解析body之前的局部信息
 *              </p>
 */
public class BaseResultParser implements HttpResponseParser<BaseResult> {
    /**
     * Request from the latest parseResult call; it decides whether a body gets decrypted, and it
     * is shared by later calls on the same parser.
     */
    protected HttpRequest mRequest;
    @Override
    public BaseResult parseResult(HttpRequest request, int statusCode, long lengthReceived,
            byte[] data, Map<String, String> headers) {
        mRequest = request;
        ByteArrayOutputStream inputData = new ByteArrayOutputStream();
        // Null data, or an IOException, gives an empty BaseResult whose requestSuccess is false.
        if (data != null) {
            try {
                inputData.write(data);
                BaseResult baseResult = parse(inputData.toString("utf-8"));
                if(baseResult != null){
                    // The body is dropped before return, so parseResult callers see only the
                    // envelope; subclasses such as ExchangeResultParser read what they need from
                    // body inside parse first.
                    baseResult.body = null;
                }
                return baseResult;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtil.close(inputData);
            }
        }

        return new BaseResult();
    }
    
    /**
     * 解析json字符串
     * 
     * @param jsonString json字符串
     * @return 解析结果对象
     * @throws IOException 解析器异常
     */
    public BaseResult parse(String jsonString) throws IOException {
        BaseResult result = new BaseResult();
        parserBaseParam(result, jsonString);
        return result;
    }
    
    /**
     * 对基本返回参数进行处理
     * @param baseResult 结果对象
     * @param jsonString json字符串
     */
    public void parserBaseParam(BaseResult baseResult, String jsonString) {
        if (baseResult == null || jsonString == null) {
            return;
        }
        
        JSONObject json = JSONObject.parseObject(jsonString);
        // A null parse result leaves baseResult unchanged.
        if (json == null) {
            return;
        }

        if (json.containsKey("status")) {
            baseResult.status = json.getString("status");
        }

        if (json.containsKey("message")) {
            baseResult.message = json.getString("message");
        }

        if (json.containsKey("salt")) {
            baseResult.salt = json.getString("salt");
        }

        if (json.containsKey("body")) {
            String cipherText = json.getString("body");
            
            // Only responses to requests whose getMethod() returns 1 are decrypted; all others
            // keep body as sent.
            if (AuthorizedRequest.encryptEnabled && mRequest != null && mRequest.getMethod() == 1) {
                // 解密body部分
                try {
                    // Body text goes through EncodingUtil.decode and then AES decryption with the
                    // current key; the result is read in the platform default charset.
                    byte[] cipherTextBytes = cipherText.getBytes("utf-8");
                    byte[] raw = EncodingUtil.decode(cipherTextBytes);
                    
                    byte[] clear = CryptoUtils.decryptAes(AuthorizeInfo
                            .getInstance().key, raw);
                    baseResult.body = new String(clear);
                } catch (Exception e) {
                    // On failure body stays null and only the stack trace is printed.
                    e.printStackTrace();
                }
            } else {
                baseResult.body = cipherText;
            }


            if (null != mRequest) {
                LogUtil.debug("response", mRequest.getCacheKey() + " 返回包 = "
                        + baseResult.status + "  " + baseResult.message + "  "
                        + baseResult.body);
            }
        }
    }
    
    /**
     * 使用fastjson解析json字符串
     * 
     * @param json json字符串
     * @param result 自定义类对象
     * @return 解析结果，失败时返回该类的新实例
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    public BaseResult parser(String json,
            Class result) throws IllegalAccessException, InstantiationException {
        // Example: with an empty body the result is a fresh instance of the given class with
        // status, message and salt merged in.
        BaseResult baseResult = new BaseResult();
        parserBaseParam(baseResult, json);
        // newInstance needs an accessible no-argument constructor, or it throws one of the
        // declared exceptions.
        BaseResult pojoResult = (BaseResult) result.newInstance();

        if (StringUtils.isNotEmpty(baseResult.body)) {
            pojoResult = (BaseResult) JSON.parseObject(baseResult.body, result);
        }

        if (pojoResult == null) {
            pojoResult = (BaseResult) result.newInstance();
        }
        // Envelope values overwrite any status, message or salt that fastjson read from the body.
        pojoResult.merge(baseResult);
        return pojoResult;
    }
}

/*
 * Parses the exchange reply. Unlike the base parser it never decrypts the body: status, message,
 * salt and body are copied as they are, and token and expire are read from the body JSON into an
 * ExchangeResult.
 */
package com.iflytek.domain.http;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;

import java.io.IOException;

/**
 * @Description 令牌申请的结果解析器
 */
public class ExchangeResultParser extends BaseResultParser {

    @Override
    public BaseResult parse(String jsonString) throws IOException {
        // Logs a fixed message at error level on each exchange reply.
        LogUtil.error("", "exchangeResult received");
        
        ExchangeResult result = new ExchangeResult();

        // 解析基本的参数，例如status, message, salt, body等
        parserBaseParam(result, jsonString);

        // A missing or empty body leaves token and expire null, and AuthorizeManager then counts
        // the attempt as a failure.
        if (StringUtils.isNotEmpty(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            if (json != null) {
                if (json.containsKey("expire")) {
                    result.expire = json.getString("expire");
                }

                if (json.containsKey("token")) {
                    result.token = json.getString("token");
                }
            }
        }
        return result;
    }
    
    @Override
    public void parserBaseParam(BaseResult baseResult, String jsonString) {
        if (baseResult == null || jsonString == null) {
            return;
        }
        
        JSONObject json = JSONObject.parseObject(jsonString);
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
            // Copied as plain text whatever encryptEnabled is, since the exchange reply body is
            // not encrypted with the session key.
            baseResult.body = json.getString("body");
        }
    }

}

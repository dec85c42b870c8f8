/*
 * Fires a GET at a given URL and ignores the reply. The URL goes to HttpGetRequest as both its
 * first and third argument. The parser returns a new BaseHttpResult without looking at the status,
 * length, data or headers.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpGetRequest;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.ResponseParser;

import java.util.Map;

/**
 * 上报广告曝光、点击的监测地址（GET，不关心应答）
 */
public class UserAgentRequest extends HttpGetRequest {

    public UserAgentRequest(String url) {
        super(url, null, url);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseHttpResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new ResponseParser<BaseHttpResult>() {
            @Override
            public BaseHttpResult parseResult(HttpRequest request, int statusCode,
                    long lengthReceived, byte[] data, Map<String, String> headers) {
                // Error status codes and empty bodies give the same empty result, so callers
                // cannot tell them apart from success.
                return new BaseHttpResult();
            }
        };
    }
}

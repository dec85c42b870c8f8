package com.iflytek.framework.http;

import java.util.Map;

/**
 * 网络响应解析器：把HTTP应答转成结果集
 */
public interface ResponseParser<T extends BaseHttpResult> {

    /**
     * @param request        发出的请求
     * @param statusCode     HTTP状态码
     * @param lengthReceived 耗时
     * @param data           应答包体
     * @param headers        应答头
     * @return 解析结果
     */
    T parseResult(HttpRequest request, int statusCode, long lengthReceived, byte[] data,
            Map<String, String> headers);
}

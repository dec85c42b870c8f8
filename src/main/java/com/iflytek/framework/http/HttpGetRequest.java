package com.iflytek.framework.http;

import com.iflytek.common.util.log.LogUtil;

/**
 * <p/>
 * Request的Get封装
 */
public abstract class HttpGetRequest extends HttpRequest {

    /**
     * GET请求
     *
     * @param url      请求url
     * @param callback 请求回调
     * @param cacheKey 缓存Key
     */
    public HttpGetRequest(String url, ResultCallback callback, String cacheKey) {
        // 0：GET
        super(0, url, callback, cacheKey);

        // Method code 0 is passed for GET; the full URL is logged at debug level.
        LogUtil.debug("url", "get url = " + url);
    }
}

package com.iflytek.framework.http;

import com.iflytek.common.util.log.LogUtil;

/**
 * <p/>
 * Request的Post封装
 */
public abstract class HttpPostRequest extends HttpRequest {

    /**
     * POST请求
     *
     * @param url      请求url
     * @param callback 请求回调
     * @param cacheKey 缓存Key
     */
    public HttpPostRequest(String url, ResultCallback callback, String cacheKey) {
        // 1：POST
        super(1, url, callback, cacheKey);

        // Method code 1 is passed for POST; the full URL is logged at debug level.
        LogUtil.debug("url", "post url = " + url);
    }
}

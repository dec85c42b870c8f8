package com.iflytek.framework.http;

/**
 * 网络响应解析器（同ResponseParser）
 */
public interface HttpResponseParser<T extends BaseHttpResult> extends ResponseParser<T> {
}

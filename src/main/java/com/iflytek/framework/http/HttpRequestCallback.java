package com.iflytek.framework.http;

/**
 * 请求结果回调（同ResultCallback）
 */
public interface HttpRequestCallback extends ResultCallback {
}

package com.iflytek.framework.http;

/**
 * 请求结果监听（同ResultCallback）
 */
public interface HttpResultListener extends ResultCallback {
}

/*
 * Receives a result with code 0 success, 1 error, 2 timeout.
 */
package com.iflytek.framework.http;

/**
 * <p/>
 * 结果callback
 */
public interface ResultCallback {
    void onResult(BaseHttpResult result, int code);
}

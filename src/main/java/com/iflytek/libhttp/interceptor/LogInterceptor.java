/*
 * Logs the method, URL, response code and elapsed milliseconds of each request at debug level.
 */
package com.iflytek.libhttp.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录请求地址、应答码和耗时
 */
public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // Timed only up to the response headers, because the body is read later; a call that
        // throws is not logged.
        Response response = chain.proceed(request);
        Log.d("http", request.method() + " " + request.url() + " -> " + response.code() + " ("
                + (System.currentTimeMillis() - start) + " ms)");
        return response;
    }
}

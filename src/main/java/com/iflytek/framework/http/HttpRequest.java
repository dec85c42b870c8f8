/*
 * Wraps a Volley request so its outcome reaches ResultCallback.onResult with code 0 (parsed), 1
 * (Volley error) or 2 (timeout). startRequest adds the request to a process-wide queue and arms a
 * TimeoutHandler. Volley then runs parseNetworkResponse off the main thread using the subclass's
 * getParser, and deliverResponse hands the result to handleResult. Whichever outcome comes first
 * clears the callback both here and in ErrorCallback, so later outcomes reach no callback unless
 * setListener installs a new one. RequestListeners are told of start, progress, finish and success
 * along the way.
 */
package com.iflytek.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Request抽象基类
 */
public abstract class HttpRequest extends Request {
    /**
     * Volatile because the timeout, cancel and error paths may clear it from a thread other than
     * the one delivering the result.
     */
    private volatile ResultCallback callback;
    private String cacheKey;
    /**
     * Shared by every request and created lazily; volatile lets the double-checked creation in
     * getRequestQueue publish a fully built queue.
     */
    private static volatile RequestQueue requestQueue;
    protected TimeoutHandler timeoutHandler;

    @Override
    protected void deliverResponse(Object response) {
        handleResult((BaseHttpResult) response);
    }

    public HttpRequest(int method, String url, ResultCallback callback, String cacheKey) {
        // ErrorCallback has to exist before super() returns, so it cannot receive this yet;
        // setRequest attaches the request right after, and ErrorCallback keeps its own reference
        // to the callback.
        super(method, url, new ErrorCallback(callback));
        this.callback = callback;
        this.cacheKey = cacheKey;
        ((ErrorCallback) getErrorListener()).setRequest(this);
    }

    /**
     * Volley drops the error listener when a request finishes; AuthorizedRequest sends the same
     * request again after a new token, so the listener is kept.
     */
    @Override
    protected void onFinish() {
    }

    public void setListener(ResultCallback callback) {
        this.callback = callback;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    private Map<String, String> headers;

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers given to setHeaders replace Volley's defaults entirely; when none are set the
        // base headers are used.
        return headers != null ? headers : super.getHeaders();
    }

    private List<RequestListener> listeners = new ArrayList<>();

    /**
     * 获取请求队列
     */
    public static RequestQueue getRequestQueue(Context context) {
        // Only the first caller builds the queue, with the context it passes; startRequest always
        // passes the application context.
        if (requestQueue == null) {
            synchronized (HttpGetRequest.class) {
                if (requestQueue == null) {
                    requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    /**
     * 开始网络请求，同start
     */
    public void send(Context context) {
        start(context);
    }

    /**
     * 开始网络请求，同start
     */
    public void execute(Context context) {
        start(context);
    }

    /**
     * 开始网络请求，同start
     */
    public void postRequest(Context context) {
        start(context);
    }

    /**
     * 取消请求，同cancel
     */
    public void cancelRequest() {
        cancel();
    }

    /**
     * 开始网络请求
     */
    public void start(Context context) {
        // The default timeout is 30 * 1000 = 30000 ms.
        startRequest(context, 30 * 1000);
    }

    /**
     * 开始网络请求
     *
     * @param timeoutDelay 超时时间，单位毫秒。小于等于0则不处理超时
     */
    public void startRequest(Context context, int timeoutDelay) {
        Log.d("Request", "startRequest: "+getUrl());
        // With no context the request is not queued, no timer starts and no callback ever fires.
        if (context == null) {
            return;
        }

        RequestQueue requestQueue = getRequestQueue(context.getApplicationContext());
        // The request tags itself, so every result it hands out carries this request as its tag.
        setTag(this);
        //监听回调
        for (RequestListener listener : listeners) {
            listener.onStart(this);
        }

        // The request is queued before the timer is checked, so a zero or negative delay still
        // sends it, just without a timeout.
        requestQueue.add(this);
        //超时控制
        if (timeoutDelay <= 0) {
            return;
        }
        //设置超时监听
        if (timeoutHandler == null) {
            timeoutHandler = new TimeoutHandler(this);
        }
        // Drops any pending timeout first, so restarting resets the clock: a request restarted 10
        // s into a 30000 ms wait times out 30 s after the restart, not 20 s.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, timeoutDelay);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Volley's cancelAll calls cancel() on each request, so calling it from here would recurse.
        super.cancel();
        // Clearing both callbacks means nothing that arrives after cancel reaches a
        // ResultCallback.
        callback = null;
        ((ErrorCallback) getErrorListener()).setListener(null);
        if (timeoutHandler != null) {
            // Also removes a pending timeout, so a cancelled request does not report code 2.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<BaseHttpResult> parseNetworkResponse(NetworkResponse response) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BaseHttpResult result = null;
        try {
            //监听返回数据进度
            for (RequestListener listener : listeners) {
                listener.onProgress(this, response.statusCode, response.networkTimeMs);
            }
            if (response != null) {//进行数据的解析
                result = getParser().parseResult(this, response.statusCode, response.networkTimeMs, response.data, response.headers);
                if (result != null) {
                    result.setTag(getTag());
                }
            }
        } catch (Exception e) {
            // A parse exception becomes the subclass's empty result, which is still returned as a
            // success, so the callback sees code 0 rather than 1.
            result = createEmptyResult();
            e.printStackTrace();
        } finally {
            //监听返回数据解析完成
            for (RequestListener listener : listeners) {
                // Runs in finally, so listeners hear onFinish whether or not parsing threw, with
                // the empty result in the failure case.
                listener.onFinish(this, result, response.statusCode, response.networkTimeMs);
            }
        }

        return Response.success(result, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void handleResult(BaseHttpResult result) {
        // A delivered result stops the timer, so code 2 cannot follow code 0.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        // Read into a local once, so a concurrent clear between the null check and the call cannot
        // cause a null dereference.
        ResultCallback callback = this.callback;
        if (result != null) {
            result.setHttpRequest(this);
        }
        if (callback != null) {
            // 0：成功
            callback.onResult(result, 0);
        }
        // Clearing this and the error listener's callback keeps a later error or timeout from
        // being reported as well.
        this.callback = null;
        ((ErrorCallback) getErrorListener()).setListener(null);

        //监听数据交付
        for (RequestListener listener : listeners) {
            // Listeners get onSuccess even when no callback was set or it had already been
            // cleared.
            listener.onSuccess(this, result);
        }
    }

    protected void onTimeout() {
        ResultCallback callback = this.callback;
        if (callback != null) {
            BaseHttpResult result = createEmptyResult();
            result.setTag(getTag());
            result.setHttpRequest(this);
            // 2：超时
            callback.onResult(result, 2);
        }
        // cancel runs after the callback has seen code 2, clearing both callbacks and the timer so
        // no later response or error is reported.
        cancel();
    }

    public static class TimeoutHandler extends Handler {
        /**
         * Weak, so a pending timeout message does not keep the request reachable; if the request
         * has been collected the message does nothing.
         */
        private WeakReference<HttpRequest> requestRef;

        public TimeoutHandler(HttpRequest request) {
            requestRef = new WeakReference<>(request);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HttpRequest request = requestRef.get();
            if (request != null) {
                request.onTimeout();
            }
        }
    }

    private static class ErrorCallback implements Response.ErrorListener {
        private volatile ResultCallback callback;
        private HttpRequest request;

        public ErrorCallback(ResultCallback callback) {
            this.callback = callback;
        }

        public void setRequest(HttpRequest request) {
            this.request = request;
        }

        public void setListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Reports code 1 with an empty result; request is non-null here because the
            // HttpRequest constructor attaches it.
            ResultCallback callback = this.callback;
            if (callback != null) {
                BaseHttpResult result = request.createEmptyResult();
                result.setTag(request.getTag());
                result.setHttpRequest(request);
                // 1：出错
                callback.onResult(result, 1);
            }
            // Clears its own and the request's callback, so a later delivery or timeout reaches no
            // callback.
            this.callback = null;
            request.setListener(null);
        }
    }

    /**
     * 结果集类型
     */
    abstract public BaseHttpResult createEmptyResult();

    /**
     * 获取结果解析器。每个子通过创建HttpRequest对应的ResponseParser解析对象，然后调用其parseResult方法解析
     */
    abstract public ResponseParser<? extends BaseHttpResult> getParser();
}

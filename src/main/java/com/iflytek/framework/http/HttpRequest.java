package com.iflytek.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.g;
import com.android.volley.h;
import com.android.volley.i;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Request抽象基类
 */
public abstract class HttpRequest extends Request {
    /**
     * Every reader copies this into a local before the null check, so clearing it between the
     * check and the call cannot cause a null dereference.
     */
    private volatile ResultCallback callback;
    private String cacheKey;
    private static h requestQueue;
    protected TimeoutHandler timeoutHandler;

    @Override
    protected void b(Object response) {
        handleResult((BaseHttpResult) response);
    }

    public HttpRequest(int method, String url, ResultCallback callback, String cacheKey) {
        // this cannot be used inside the super() call, so the request is attached to the error
        // callback after it.
        super(method, url, new ErrorCallback(callback));
        this.callback = callback;
        this.cacheKey = cacheKey;
        ((ErrorCallback) d()).setRequest(this);
    }

    public void setListener(ResultCallback callback) {
        this.callback = callback;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    private List<RequestListener> listeners = new ArrayList<>();

    /**
     * 获取请求队列
     */
    public static h getRequestQueue(Context context) {
        // Created once for the whole process; the second check under the lock stops two threads
        // from both creating it.
        if (requestQueue == null) {
            synchronized (HttpGetRequest.class) {
                if (requestQueue == null) {
                    requestQueue = com.android.volley.toolbox.h.a(context);
                }
            }
        }
        return requestQueue;
    }

    /**
     * 开始网络请求
     */
    public void start(Context context) {
        // Default timeout of 30 000 ms.
        startRequest(context, 30 * 1000);
    }

    /**
     * 开始网络请求
     *
     * @param timeoutDelay 超时时间，单位毫秒。小于等于0则不处理超时
     */
    public void startRequest(Context context, int timeoutDelay) {
        Log.d("Request", "startRequest: "+f());
        // A null context drops the request: nothing is queued, no listener is told and no timeout
        // is armed.
        if (context == null) {
            return;
        }

        // The application context is used, so the shared queue is never created from an Activity.
        h requestQueue = getRequestQueue(context.getApplicationContext());
        a((Object) this);
        //监听回调
        for (RequestListener listener : listeners) {
            listener.onStart(this);
        }

        requestQueue.a(this);
        //超时控制
        if (timeoutDelay <= 0) {
            // A zero or negative delay arms no timeout.
            return;
        }
        //设置超时监听
        if (timeoutHandler == null) {
            // new Handler() binds to the calling thread's Looper, so startRequest must run on a
            // thread that has one.
            timeoutHandler = new TimeoutHandler(this);
        }
        // Removes a timeout left from an earlier start, so only the latest delay counts.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, timeoutDelay);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        requestQueue.a((Object) this);
        // Both callbacks are cleared, so the caller gets no result after cancel, even if a
        // response or error arrives later.
        callback = null;
        ((ErrorCallback) d()).setListener(null);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected i<BaseHttpResult> a(g response) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BaseHttpResult result = null;
        try {
            //监听返回数据进度
            for (RequestListener listener : listeners) {
                listener.onProgress(this, response.a, response.e);
            }
            if (response != null) {//进行数据的解析
                result = getParser().parseResult(this, response.a, response.e, response.b, response.c);
                if (result != null) {
                    result.setTag(c());
                }
            }
        } catch (Exception e) {
            // A parse failure yields an empty result rather than null.
            result = createEmptyResult();
            e.printStackTrace();
        } finally {
            //监听返回数据解析完成
            for (RequestListener listener : listeners) {
                // Runs in finally, so listeners hear of the finish even when parsing threw.
                listener.onFinish(this, result, response.a, response.e);
            }
        }

        return i.a(result, com.android.volley.toolbox.d.a(response));
    }

    protected void handleResult(BaseHttpResult result) {
        // Disarms the timeout first, so onTimeout cannot report code 2 after this success.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        ResultCallback callback = this.callback;
        if (result != null) {
            result.setHttpRequest(this);
        }
        if (callback != null) {
            // 0：成功
            callback.onResult(result, 0);
        }
        // Cleared after the call, so the callback receives at most one result per request.
        this.callback = null;
        ((ErrorCallback) d()).setListener(null);

        //监听数据交付
        for (RequestListener listener : listeners) {
            // Listeners are told even when no callback was set or it was already cleared.
            listener.onSuccess(this, result);
        }
    }

    protected void onTimeout() {
        ResultCallback callback = this.callback;
        if (callback != null) {
            // On timeout the caller gets an empty result, tagged and linked like a normal one,
            // with code 2.
            BaseHttpResult result = createEmptyResult();
            result.setTag(c());
            result.setHttpRequest(this);
            // 2：超时
            callback.onResult(result, 2);
        }
        // cancel() clears both callbacks, so a response or error arriving later is not reported.
        cancel();
    }

    public static class TimeoutHandler extends Handler {
        /**
         * Weak, so a pending timeout message does not keep the request reachable; once the request
         * is collected, the message does nothing.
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

    private static class ErrorCallback implements i.a_2 {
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
        public void a(VolleyError error) {
            ResultCallback callback = this.callback;
            if (callback != null) {
                // An error delivers an empty result with code 1, never null.
                BaseHttpResult result = request.createEmptyResult();
                result.setTag(request.c());
                result.setHttpRequest(request);
                // 1：出错
                callback.onResult(result, 1);
            }
            // The request's callback is cleared too, so a pending timeout finds no callback and
            // reports nothing.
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

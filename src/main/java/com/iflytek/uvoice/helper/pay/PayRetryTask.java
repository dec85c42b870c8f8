/*
 * Runs a poll on the main looper: start() resets the state and sends the first request, and each
 * onResult either ends the task through checkResult or schedules the next send after retryDelay.
 * stop() removes the pending send and cancels the request in flight, and the running flag guards
 * every entry point, so answers that arrive after stop() are ignored.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;

/**
 * 轮询任务：重复发送buildRequest()的请求，直到checkResult()认为结果已完成。
 * checkResult返回true时任务结束（子类自行通知listener）；否则隔retryDelay毫秒再请求。
 * 一轮maxRetries次仍未完成时通知listener：最后一次有正常应答为onSuccess，
 * 最后一次出错为onExhausted（无应答时result为null）。listener未调用stop()时，隔retryDelay开始下一轮。
 */
public abstract class PayRetryTask implements ResultCallback {

    public interface PayRetryListener {
        /** 一轮请求都有正常应答，但结果仍未完成 */
        void onSuccess(PayRetryTask task);

        /** 一轮请求结束于错误应答（result）或无应答（null） */
        void onExhausted(BaseResult result, PayRetryTask task);

        /** 由子类的checkResult通知：结果已完成 */
        void onFailed(BaseResult result, PayRetryTask task);

        void onRetryCount(int count, int total, PayRetryTask task);

        void onRetryDelay(int index, long delay, PayRetryTask task);
    }

    protected PayRetryListener listener;
    /**
     * With the defaults of 10 and 3000 ms, a round of unfinished answers reports after the tenth
     * reply, with 27 seconds of delays between the first and tenth requests.
     */
    private int maxRetries = 10;
    private long retryDelay = 3000L;
    private int count;
    private boolean running;
    private Context context;
    private AuthorizedRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks in stop() can find and drop the pending send.
     */
    private final Runnable nextRequest = new Runnable() {
        @Override
        public void run() {
            sendRequest();
        }
    };

    public abstract AuthorizedRequest buildRequest();

    /**
     * @return true时任务结束
     */
    public abstract boolean checkResult(BaseResult result);

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void start(Context context, PayRetryListener listener) {
        // Stopping first removes a send still pending from an earlier start and cancels its
        // request before the new round begins.
        stop();
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.count = 0;
        this.running = true;
        sendRequest();
    }

    /** 同start */
    public void a(Context context, PayRetryListener listener) {
        start(context, listener);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextRequest);
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void sendRequest() {
        if (!running) {
            return;
        }
        request = buildRequest();
        request.start(context);
    }

    @Override
    public void onResult(BaseHttpResult result, int code) {
        if (!running) {
            return;
        }
        request = null;
        BaseResult baseResult = result instanceof BaseResult ? (BaseResult) result : null;
        // Only a code 0 answer that is a BaseResult reaches checkResult; any other answer counts
        // as another try.
        if (code == 0 && baseResult != null && checkResult(baseResult)) {
            stop();
            return;
        }
        // checkResult, or a listener call it makes, may have called stop(); then nothing more is
        // scheduled.
        if (!running) {
            return;
        }
        count++;
        // A maxRetries of 0 or below reports after every answer, since count is at least 1 here.
        if (count >= maxRetries) {
            count = 0;
            if (listener != null) {
                if (code == 0 && baseResult != null && baseResult.requestSuccess()) {
                    listener.onSuccess(this);
                } else {
                    listener.onExhausted(code == 0 ? baseResult : null, this);
                }
            }
            if (!running) {
                return;
            }
        }
        // Reached both within a round and after a round reports, so polling goes on until
        // checkResult ends it or stop() is called.
        handler.postDelayed(nextRequest, retryDelay);
    }
}

/*
 * Keeps one shared access token current for the requests that need it. A caller registers a
 * listener while AuthorizeInfo is not valid; the manager then runs a single ExchangeRequest,
 * signed with a public key read from a raw resource in the constructor. On a good result it stores
 * the token and expiry in AuthorizeInfo and calls onAuthorized on each waiting listener. On a
 * failure it retries through handler message 1 one second later, and after five failures it calls
 * onAuthorizeFailed on every waiting listener. A non-null exchangeRequest marks an exchange in
 * flight, so further addListener calls only queue their listener.
 */
package com.iflytek.domain.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.AppResources;
import com.iflytek.domain.authorizeapi.CryptoUtils;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 访问令牌管理器，当访问令牌过期时，请求申请新的令牌
 */
public class AuthorizeManager implements ResultCallback {

    /**
     * Created lazily by the first getInstance call, so the context passed in that first call is
     * the one kept.
     */
    private static AuthorizeManager instance;

    public static AuthorizeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthorizeManager(context);
        }
        return instance;
    }

    public static interface AuthorizeListener {

        /**
         * 访问令牌已经准备好
         */
        public void onAuthorized();

        /**
         * 访问令牌申请失败
         */
        public void onAuthorizeFailed();
    }

    private final Context context;

    /**
     * Message 1 is posted by onExchangeFailed and starts the next exchange attempt.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                requestExchange();
            }
        }

    };

    /**
     * Set by requestExchange and nulled in onResult, so it is also null during the one-second wait
     * before a retry.
     */
    private ExchangeRequest exchangeRequest; // 申请访问令牌请求接口

    /**
     * Reset only when addListener starts a fresh exchange; reaching 5 stops the retries.
     */
    private int failureCount; // 申请令牌失败次数

    private final List<AuthorizeListener> listeners = new ArrayList<AuthorizeListener>();

    /**
     * Null when the resource cannot be read; it is still passed to each ExchangeRequest.
     */
    private PublicKey publicKey;

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public AuthorizeManager(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();

        // 读取公钥
        InputStream is = this.context.getResources().openRawResource(AppResources.StringResources.adsring);
        try {
            publicKey = CryptoUtils.publicKeyFromStream(is);
        } catch (Exception e) {
            publicKey = null;
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 访问令牌未授权时登记监听器并申请令牌
     * 
     * @return true: 已经授权，false: 未授权
     */
    public synchronized boolean addListener(AuthorizeListener listener) {
        if (!AuthorizeInfo.getInstance().isValid()) {
            // During a retry delay exchangeRequest is null as well, so a new caller restarts the
            // cycle right away with the failure count back at 0.
            if (exchangeRequest == null) {
                // Dropping queued message 1 stops a pending retry from starting a second exchange
                // next to this one.
                failureCount = 0;
                // 移除等待中的重试消息
                handler.removeCallbacksAndMessages(null);

                // 申请新的访问令牌
                requestExchange();
            }
            // Added without a duplicate check, so a listener registered twice is called back
            // twice.
            listeners.add(listener);
            return false;
        }
        return true;
    }

    /**
     * 申请访问令牌
     */
    private void requestExchange() {
        exchangeRequest = new ExchangeRequest(this, publicKey);
        exchangeRequest.start(context);
    }

    /**
     * 取消当前的申请请求
     */
    private void cancelExchange() {
        if (exchangeRequest != null) {
            exchangeRequest.cancel();
            exchangeRequest = null;
        }
    }

    @Override
    public void onResult(BaseHttpResult result, int requestId) {
        // Clearing the request first lets a later addListener see that no exchange is running.
        cancelExchange();

        // Only a result with requestId 0 is read as an ExchangeResult; any other id counts as a
        // failure.
        if (requestId == 0) {
            ExchangeResult exchangeResult = (ExchangeResult) result;
            // Success needs status "0" and a non-empty token; anything else goes down the failure
            // path.
            if (exchangeResult.requestSuccess() && StringUtils.isNotEmpty(exchangeResult.token)) {
                handleExchangeResult(exchangeResult);
                return;
            }
        }
        onExchangeFailed();
    }

    /**
     * 处理申请访问令牌结果
     * 
     * <p>
     * 保存授权信息并且通知申请有效的listener
     * </p>
     * 
     * @param exchangeResult 申请结果
     */
    private void handleExchangeResult(ExchangeResult exchangeResult) {
        AuthorizeInfo.getInstance().token = exchangeResult.token;
        AuthorizeInfo.getInstance().setExpireTime(exchangeResult.expire);

        // If the stored token still isn't valid after saving, the attempt counts as a failure and
        // is retried.
        if (AuthorizeInfo.getInstance().isValid()) {
            for (AuthorizeListener listener : listeners) {
                // Each callback is wrapped so one throwing listener does not stop the others from
                // being told.
                try {
                    listener.onAuthorized();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            listeners.clear();
        } else {
            onExchangeFailed();
        }
    }

    /**
     * 申请访问令牌失败处理
     */
    private void onExchangeFailed() {
        failureCount++;
        // Example: failures 1 to 4 each schedule a retry 1000 ms later; the fifth failure fails
        // and clears all listeners.
        if (failureCount >= 5) {
            for (AuthorizeListener listener : listeners) {
                try {
                    listener.onAuthorizeFailed();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            listeners.clear();
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}

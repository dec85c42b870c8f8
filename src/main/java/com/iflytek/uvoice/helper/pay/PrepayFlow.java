/*
 * Fetches prepayment data for an order and hands it to a PrepayListener. startPrepay stores the
 * context and listener and sends a Pay_order_prepaymentRequest. On a successful answer, payType 2
 * starts a WeixinPayInfoQuery that polls for Weixin pay info, while payType 101 passes the
 * prepayment result straight on. cancel stops both the request and the query.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;

import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.pay.Pay_order_prepaymentRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.uvoice.peiyinsoftware.R;

/*
 * 查询预支付信息
 */
public class PrepayFlow implements ResultCallback, PayRetryTask.PayRetryListener
{

    /**
     * onResult acts only on results from this exact request object.
     */
    private Pay_order_prepaymentRequest prepayRequest;
    private PrepayListener listener;
    private WeixinPayInfoQuery weixinQuery;

    /**
     * Set by startPrepay; the callbacks read their message strings through it, so startPrepay must
     * run first.
     */
    private Context context;

    /**
     * orderId and appType are kept so a WeixinPayInfoQuery can be built after the prepay request
     * succeeds.
     */
    private String orderId;
    /**
     * Stored by sendPrepayRequest and read in handlePrepayResult to choose the Weixin branch or
     * the 101 branch.
     */
    private int payType;
    private int appType;

    /**
     * PrepayFlow.PrepayListener 返回：
     * 
     * 1.若payType为2（微信），则返回App_weixin_pry_infoResult
     * 
     * 2.若payType为101，则返回Pay_order_prepaymentRequest.Result
     */
    public interface PrepayListener
    {
        void onPrepaySuccess(BaseResult prepayResult);

        void onPrepayError(int errorType, String lastRequestTag,
                BaseResult errorResult, String message);
    }

    @Override
    public void onRetryCount(int count, int maxRetryCount,
            PayRetryTask callbackTask)
    {

    }

    @Override
    public void onRetryDelay(int count, long delay, PayRetryTask callbackTask)
    {

    }

    /**
     * When the Weixin query calls here, the run ends with error type 1, tag "app_weixin_pry_info"
     * and the network-retry message.
     */
    @Override
    public void onSuccess(PayRetryTask callbackTask)
    {
        cancelWeixinQuery();
        if (listener != null)
        {
            listener.onPrepayError(1, "app_weixin_pry_info",
                    null, context.getString(R.string.network_exception_retry_later));
        }
    }

    /**
     * The error type is 2 when no result came back and 0 when a server answer did. For example, a
     * null errorResult gives onPrepayError(2, "app_weixin_pry_info", null, timeout message).
     */
    @Override
    public void onExhausted(BaseResult errorResult, PayRetryTask callbackTask)
    {
        cancelWeixinQuery();
        if (listener != null)
        {
            listener.onPrepayError(errorResult == null ? 2 : 0,
                    "app_weixin_pry_info", errorResult,
                    context.getString(R.string.network_timeout));
        }
    }

    /**
     * WeixinPayInfoQuery calls this with a valid App_weixin_pry_infoResult, which is passed on as
     * the successful prepay result.
     */
    @Override
    public void onFailed(BaseResult successResult, PayRetryTask callbackTask)
    {
        cancelWeixinQuery();
        if (listener != null)
        {
            listener.onPrepaySuccess((App_weixin_pry_infoResult) successResult);
        }
    }

    /**
     * The context and listener are stored before sending, because every callback path reads them.
     */
    public void startPrepay(Context context, String orderId, int payType,
            int appType, PrepayListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.orderId = orderId;
        this.appType = appType;
        sendPrepayRequest(context, orderId, payType, appType);
    }

    /**
     * Stops both stages; either one may already be null.
     */
    public void cancel()
    {
        cancelPrepayRequest();
        cancelWeixinQuery();
    }

    private void sendPrepayRequest(Context context, String orderId, int payType,
            int appType)
    {
        this.payType = payType;
        prepayRequest = new Pay_order_prepaymentRequest(this, orderId, payType,
                appType);
        prepayRequest.start(context);
    }

    private void cancelPrepayRequest()
    {
        if (prepayRequest != null)
        {
            prepayRequest.cancel();
            prepayRequest = null;
        }
    }

    @Override
    public void onResult(BaseHttpResult result, int errorType)
    {
        if (result.getHttpRequest() == prepayRequest)
        {
            handlePrepayResult(result, errorType);
        }
    }

    private void handlePrepayResult(BaseHttpResult result, int errorType)
    {
        // The request has finished, so it is released before branching, and a later cancel has
        // nothing of it to stop.
        cancelPrepayRequest();
        if (errorType == 1)// FAILD
        {
            if (listener != null)
            {
                listener.onPrepayError(errorType,
                        "pay_order_prepayment",
                        (BaseResult) result,
                        context.getString(R.string.network_exception_retry_later));
            }
            return;
        }
        else if (errorType == 2)// TIMEOUT
        {
            if (listener != null)
            {
                listener.onPrepayError(errorType,
                        "pay_order_prepayment",
                        (BaseResult) result,
                        context.getString(R.string.network_timeout));
            }
            return;
        }

        // errorType is neither 1 nor 2 here, so the body is cast and checked for server success.
        BaseResult result2 = (BaseResult) result;
        if (result2.requestSuccess())
        {
            if (payType == 2)// WEIXIN
            {
                startWeixinQuery();
            }
            else if (payType == 101)
            {
                if (listener != null)
                {
                    listener.onPrepaySuccess(result2);
                }
            }
            else
            {
                new RuntimeException("prepay result does not process, pay_type=" + payType);
            }
        }
        else
        {
            // A server refusal reports the server's own message with the tag
            // "pay_order_prepayment".
            if (listener != null)
            {
                listener.onPrepayError(errorType,
                        "pay_order_prepayment",
                        result2, result2.getMessage());
            }
        }
    }

    private void startWeixinQuery()
    {
        // Stopping any earlier query keeps only one Weixin info poll running.
        cancelWeixinQuery();
        weixinQuery = new WeixinPayInfoQuery();
        weixinQuery.orderId = orderId;
        weixinQuery.appType = appType;
        weixinQuery.start(context, this);
    }

    private void cancelWeixinQuery()
    {
        if (weixinQuery != null)
        {
            weixinQuery.stop();
            weixinQuery = null;
        }
    }
}
